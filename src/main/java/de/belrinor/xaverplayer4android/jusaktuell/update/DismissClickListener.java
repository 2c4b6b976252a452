/*
 * Dialog button handler that dismisses the clicked dialog itself and then closes the update
 * manager, leaving the service and its notification untouched.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final UpdateManagerController controller;

    DismissClickListener(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        controller.closeUpdateManager();
    }
}
