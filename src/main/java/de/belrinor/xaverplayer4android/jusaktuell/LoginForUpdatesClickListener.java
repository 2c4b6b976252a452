/*
 * Handles the login button of the dialog that ProductValidationTask shows when the login request
 * fails. If the app needs a login, it resets the last login and clears stored credentials.
 * Otherwise it stops syncing, marks the update task as no longer running, clears pending downloads
 * and opens the login screen. Both paths end by refreshing navigation and UI.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.DialogInterface;

import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DownloadManager;

final class LoginForUpdatesClickListener implements DialogInterface.OnClickListener {
    final ProductValidationTask parentTask;

    LoginForUpdatesClickListener(ProductValidationTask parentTask) {
        this.parentTask = parentTask;
    }

    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.parentTask.activity;
        if(XaverApplication.needsLogin(activity)) {
            UserData.resetLastLogin();
            UserData.clearCredentials();
        }
        else {
            activity.cancelSyncTask();
            if(activity.updateTask != null) {
                // This only clears the flag on the update task; the task object itself stays in
                // place.
                activity.updateTask.running = false;
            }

            DownloadManager.getInstance();
            DownloadManager.clearPending();
            activity.openLoginScreen();
        }

        activity.refreshNavigationAdapter();
        activity.refreshUi();
    }
}
