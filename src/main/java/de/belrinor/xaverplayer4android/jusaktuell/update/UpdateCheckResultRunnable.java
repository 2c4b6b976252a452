/*
 * Runs on the UI thread after an UpdateCheckThread stops polling: it refreshes the activity, shows
 * a short error toast when the last result carries an error, and otherwise runs the success
 * callback only for update status 2.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.widget.Toast;

import de.belrinor.xaverplayer4android.jusaktuell.R;

final class UpdateCheckResultRunnable implements Runnable {
    final UpdateCheckThread checkThread;

    UpdateCheckResultRunnable(UpdateCheckThread updateCheckThread) {
        this.checkThread = updateCheckThread;
    }

    @Override
    public final void run() {
        checkThread.activity.refreshUi();

        if (checkThread.result.error != null) {
            Toast.makeText(checkThread.activity, checkThread.activity.getString(R.string.update_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (checkThread.result.getUpdateStatus() == 2) {
            checkThread.onSuccess.run();
        }
    }
}
