/*
 * Runnable posted by KioskRebuildThread; on the UI thread it asks that thread's activity to reload
 * the current content.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class MainActivityRefresher implements Runnable {
    final KioskRebuildThread thread;

    MainActivityRefresher(KioskRebuildThread thread) {
        this.thread = thread;
    }

    public final void run() {
        this.thread.activity.reloadContentIfCurrent();
    }
}
