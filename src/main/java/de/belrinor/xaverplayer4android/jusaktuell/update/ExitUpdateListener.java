/*
 * Dialog button handler with the same three steps as the abort handler: stop the service's
 * notification with true, report RESULT_CANCELED, then close the update manager.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitUpdateListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    ExitUpdateListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        controller.service.stopNotification(true);
        controller.setResult(Activity.RESULT_CANCELED);
        controller.closeUpdateManager();
    }
}
