/*
 * Dialog button handler that cancels the update: it stops the service's notification with true,
 * reports RESULT_CANCELED and closes the update manager.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.app.Activity;
import android.content.DialogInterface;

final class AbortUpdateListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    AbortUpdateListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        controller.service.stopNotification(true);
        // The cancelled result is set before closing, so it is in place when the manager closes.
        controller.setResult(Activity.RESULT_CANCELED);
        controller.closeUpdateManager();
    }
}
