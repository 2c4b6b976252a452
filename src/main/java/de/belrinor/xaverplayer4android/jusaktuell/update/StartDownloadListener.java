/*
 * Dialog button handler that begins the download on the bound service, then posts a refresh,
 * without closing the update manager or touching the notification.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.DialogInterface;

final class StartDownloadListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    StartDownloadListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        controller.service.startDownload();
        controller.postRefresh();
    }
}
