/*
 * Click handler for a product row with update status 1. It opens a dialog that uses the same
 * update-available string as both title and message, with cancel to dismiss and start to continue.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;

final class UpdateCheckClickListener implements View.OnClickListener {
    final ProductItem productItem;
    final String productId;

    UpdateCheckClickListener(ProductItem productItem, String productId) {
        this.productItem = productItem;
        this.productId = productId;
    }

    @Override
    public final void onClick(View view) {
        // Start leads to UpdateCheckConfirmListener, which takes the product id from productItem
        // rather than from this listener.
        DialogButton confirmButton = new DialogButton(R.string.start, new UpdateCheckConfirmListener(productItem));
        DialogButton cancelButton = new DialogButton(R.string.cancel, new DismissClickListener());
        MessageDialogFragment dialog = new MessageDialogFragment(
                R.string.title_norbi_update_available, productItem.activity.getString(R.string.title_norbi_update_available), confirmButton, cancelButton, null, null, true);
        productItem.activity.showInfoDialog(dialog);
    }
}
