/*
 * Runnable that calls reloadContentIfCurrent on the main activity held by the application.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class ReloadContentRunnable implements Runnable {
    final XaverApplication application;

    ReloadContentRunnable(XaverApplication xaverApplication) {
        application = xaverApplication;
    }

    @Override
    public final void run() {
        application.mainActivity.reloadContentIfCurrent();
    }
}
