/*
 * Adds each downloaded chunk to the update's byte counter and has the owning UpdateTask publish
 * progress, throttled while bytes arrive and without throttling in onComplete.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

final class DownloadProgressListener implements UpdateListener {
     final UpdateTask task;
     final ProductUpdate update;
    private long lastPublish;

    DownloadProgressListener(UpdateTask task, ProductUpdate update) {
        this.task = task;
        this.update = update;
        this.lastPublish = System.currentTimeMillis();
    }

    @Override
    public final void onComplete() {
        task.publishUpdateProgress(update);
    }

    @Override
    public final void onProgress(long compressedNumBytes) {
        this.update.bytesDownloaded += compressedNumBytes;
        if (System.currentTimeMillis() >= this.lastPublish) {
            this.task.publishUpdateProgress(update);
            // The next publish is allowed one second from now; since lastPublish starts at
            // construction time, the first chunk already publishes.
            this.lastPublish = System.currentTimeMillis() + 1000;
        }
    }
}
