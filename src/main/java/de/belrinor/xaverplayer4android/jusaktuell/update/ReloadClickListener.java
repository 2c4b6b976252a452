/*
 * Dialog button handler that fetches the update information again: it stops the notification with
 * false, unlike the cancel handlers, restarts the info query on the service, then posts a refresh.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    ReloadClickListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        controller.service.stopNotification(false);
        controller.service.startUpdateInfo();
        controller.postRefresh();
    }
}
