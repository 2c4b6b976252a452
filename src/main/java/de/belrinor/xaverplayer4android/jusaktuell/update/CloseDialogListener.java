/*
 * Dialog button handler whose only action is to close the update manager, with no change to the
 * service, its notification or the result.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    CloseDialogListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        controller.closeUpdateManager();
    }
}
