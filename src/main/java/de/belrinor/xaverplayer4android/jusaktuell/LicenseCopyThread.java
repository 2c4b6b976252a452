package de.belrinor.xaverplayer4android.jusaktuell;

final class LicenseCopyThread extends Thread {
    final LoginSplashActivity activity;

    LicenseCopyThread(LoginSplashActivity onCreate, String name) {
        super(name);
        this.activity = onCreate;
    }

    @Override
    public final void run() {
        // Copies assets on this worker thread, then reports the result back on the UI thread.
        boolean flag = XaverApplication.copyAssetsIfNeeded(activity);
        activity.runOnUiThread(new CopyResultRunnable(this, flag));
    }
}
