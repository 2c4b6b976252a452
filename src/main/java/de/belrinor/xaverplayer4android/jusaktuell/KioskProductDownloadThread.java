/*
 * Background thread that downloads the kiosk product files and then notifies the main activity; a
 * failure is logged instead.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.util.Log;

final class KioskProductDownloadThread extends Thread {
    final XaverApplication application;

    KioskProductDownloadThread(XaverApplication xaverApplication, String name) {
        super(name);
        application = xaverApplication;
    }

    @Override
    public final void run() {

        try {
            KioskBuilder.downloadProductFiles();

            // Runs only if the download does not throw; any exception is logged.
            application.notifyMainActivity();
        } catch (Exception e) {
            Log.e(KioskProductDownloadThread.class.getSimpleName(), "Konnte Produktdateien nicht herunterladen", e);
        }

        // Cleared both after success and after a caught exception, so the application's reference
        // is released whenever this run ends either way.
        application.kioskDownloadThread = null;
    }

}
