/*
 * Info query task that reports its outcome through the update service as a notification.
 * onPostExecute leaves foreground mode, releases the service's locks, stores the result on the
 * service, then sets the service state to INFO_AVAILABLE or INFO_ERROR and shows a matching
 * notification.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.Context;
import android.text.format.Formatter;

import de.belrinor.xaverplayer4android.jusaktuell.R;

final class UpdateNotifyTask extends UpdateInfoTask
{
    final UpdateManagerService service;

    UpdateNotifyTask(UpdateManagerService service, Context context, String productId)
    {
        super(context, productId, true);
        this.service = service;
    }

    @Override
    protected final void onPostExecute(UpdateResult updateResult)
    {

        // Leaving the foreground and releasing the locks happen first, for success and error
        // alike.
        service.stopForeground(true);
        service.releaseLocks();

        service.updateResult = updateResult;

        if (updateResult.error == null)
        {
            // Update-Informationen verfügbar
            service.state = UpdateManagerService.STATE_UPDATE_INFO_AVAILABLE;

            // The success text is the transfer size, formatted as a readable size string by
            // Formatter.formatFileSize.
            service.showNotification(service.getString(R.string.get_update_info_available),
                    android.R.drawable.stat_sys_download_done,
                    service.getString(R.string.get_update_info_available),
                    Formatter.formatFileSize(service, updateResult.transferSize));
        }
        else
        {
            // Abruf der Update-Informationen fehlgeschlagen
            service.state = UpdateManagerService.STATE_UPDATE_INFO_ERROR;

            String message = updateResult.error.message;
            // The cause's toString is preferred, so an error with a cause shows the exception
            // rather than message.
            String errText = updateResult.error.cause != null
                    ? updateResult.error.cause.toString()
                    : message;

            service.showNotification(service.getString(R.string.get_update_info_failed_title),
                    android.R.drawable.stat_notify_error,
                    service.getString(R.string.get_update_info_failed_title), errText);
        }
    }
}
