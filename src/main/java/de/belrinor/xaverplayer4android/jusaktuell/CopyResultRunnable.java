/*
 * Runs on the UI thread with the asset-copy outcome. On failure it sets the splash status text and
 * shows the error; on success it continues to the login form.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;

final class CopyResultRunnable implements Runnable {
    final AppUpdateCopyThread thread;
    final boolean success;

    CopyResultRunnable(AppUpdateCopyThread copyThread, boolean flag) {
        this.thread = copyThread;
        this.success = flag;
    }

    @Override
    public final void run() {
        if (!success) {
            thread.activity.statusMessage = thread.activity.getString(R.string.could_not_copy_data_to_sd_card);
            thread.activity.showError();
        } else {
            // When the configured authentication requirement is exactly "never", the lexicon build
            // starts before the login form is initialised.
            if (XaverApplication.getConfig().authentication.required.equals("never")) {
                Lexicon.startBuild(false);
            }
            thread.activity.initLoginForm();
        }
    }
}
