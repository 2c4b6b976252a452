/*
 * Dialog button handler that declines a download retry: it clears the download task's
 * retryRequested flag, opens its pauseCondition, and closes the update manager.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.DialogInterface;

final class AbandonDownloadListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    AbandonDownloadListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The flag is written before the condition opens, so it is already in place when the
        // condition does.
        controller.service.downloadTask.retryRequested = false;
        controller.service.downloadTask.pauseCondition.open();
        controller.closeUpdateManager();
    }
}
