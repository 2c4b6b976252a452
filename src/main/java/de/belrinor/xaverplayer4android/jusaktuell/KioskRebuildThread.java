/*
 * Background thread that builds the kiosk with a new KioskBuilder, then posts a
 * MainActivityRefresher to the UI thread.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class KioskRebuildThread extends Thread {
    final MainActivity activity;

    KioskRebuildThread(MainActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    public final void run() {
        new KioskBuilder().build();
        this.activity.runOnUiThread(new MainActivityRefresher(this));
    }
}
