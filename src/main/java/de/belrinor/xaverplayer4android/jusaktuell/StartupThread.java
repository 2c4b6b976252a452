package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Builds the kiosk off the UI thread, then hands the reload back to the UI thread.
 */
final class StartupThread extends Thread {
    final MainActivity activity;

    StartupThread(MainActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    public final void run() {
        new KioskBuilder().build();
        this.activity.runOnUiThread(new MainActivityRefresher(this));
    }
}
