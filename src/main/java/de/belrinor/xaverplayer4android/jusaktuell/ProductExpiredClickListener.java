/*
 * Button handler for the expired-product dialog from ProductValidationTask: it starts a kiosk
 * rebuild and then pops the activity's navigation back to its root.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.DialogInterface;

final class ProductExpiredClickListener implements DialogInterface.OnClickListener {
    final ProductValidationTask parentTask;

    ProductExpiredClickListener(ProductValidationTask parentTask) {
        this.parentTask = parentTask;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.parentTask.activity.startKioskBuild();
        this.parentTask.activity.popToRoot();
    }
}
