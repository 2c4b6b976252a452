/*
 * Copies the bundled assets off the UI thread, then posts the boolean result as a
 * CopyResultRunnable to the activity's UI thread.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class AppUpdateCopyThread extends Thread {
    final LoginSplashActivity activity;

    AppUpdateCopyThread(LoginSplashActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean flag = XaverApplication.copyAssetsIfNeeded(activity);
        activity.runOnUiThread(new CopyResultRunnable(this, flag));
    }
}
