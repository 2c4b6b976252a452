/*
 * Confirm handler for the install prompt built by ProductItem.promptInstall. It starts the update
 * of its single product with the value 100.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.DialogInterface;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;

final class InstallConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String productId;

    InstallConfirmListener(MainActivity activity,  String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.startUpdate(productId, 100);
    }
}
