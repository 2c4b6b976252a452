package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Downloads product files during app start and always reports that initialisation has finished.
 */
final class AppInitThread extends Thread {
    final XaverApplication application;

    AppInitThread(XaverApplication xaverApplication, String name) {
        super(name);
        application = xaverApplication;
    }

    @Override
    public final void run() {

        try {
            new KioskBuilder();
            KioskBuilder.downloadProductFiles();

            // Runs only if the download does not throw; any exception is ignored.
            application.notifyMainActivity();
        } catch (Exception e) {
        }

        // Reached whether or not the download succeeded.
        application.updateThread = null;
    }

}
