/*
 * Dialog button handler that retries a failed download: it sets retryRequested to true, opens the
 * task's pauseCondition, and posts a refresh without closing the manager.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.DialogInterface;

final class RetryDownloadListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    RetryDownloadListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Set before the condition opens, in the same order as the abandon handler, which writes
        // false instead.
        controller.service.downloadTask.retryRequested = true;
        controller.service.downloadTask.pauseCondition.open();
        controller.postRefresh();
    }
}
