/*
 * Dialog confirm handler that asks the activity for an update check of the row's product and calls
 * start on the returned object right away.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.DialogInterface;

final class UpdateCheckConfirmListener implements DialogInterface.OnClickListener {
    final ProductItem productItem;

    UpdateCheckConfirmListener(ProductItem productItem) {
        this.productItem = productItem;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        productItem.activity.startUpdateCheck(productItem.product.id).start();
    }
}
