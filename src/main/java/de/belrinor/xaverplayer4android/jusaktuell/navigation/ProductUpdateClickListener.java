/*
 * Shows the update dialog for one product. When the configuration allows updating everything, the
 * dialog gets an extra button for a complete update through CompleteUpdateListener, and the
 * product's own button is labelled as a single update. Otherwise only install and cancel are
 * offered. In both cases the product's own choice goes to SingleUpdateConfirmListener.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;

final class ProductUpdateClickListener implements View.OnClickListener {
    final ProductItem productItem;
    final String productId;

    ProductUpdateClickListener(ProductItem productItem, String productId) {
        this.productItem = productItem;
        this.productId = productId;
    }

    @Override
    public final void onClick(View view) {
        // Stays null when complete updates are off, which leaves the first dialog slot empty.
        DialogButton updateButton = null;
        String message;
        int confirmButtonLabelId;

        if (XaverApplication.getConfig().settings.updateConfig.updateAllPossible) {
            updateButton = new DialogButton(R.string.complete_update, new CompleteUpdateListener(productItem));
            message = productItem.activity.getString(R.string.update_all_or_this_product);
            confirmButtonLabelId = R.string.single_update;
        } else {
            message = productItem.activity.getString(R.string.update_this_question);
            confirmButtonLabelId = R.string.install;
        }

        DialogButton confirmButton = new DialogButton(confirmButtonLabelId, new SingleUpdateConfirmListener(productItem, productId));
        DialogButton cancelButton = new DialogButton(R.string.cancel, new DismissClickListener());
        // Buttons fill the slots in the order complete update, confirm, cancel. The other dialogs
        // put confirm and cancel first and leave the last slots null.
        MessageDialogFragment dialog = new MessageDialogFragment(
                R.string.navigation_updates, message, updateButton, confirmButton, cancelButton, null, true);

        productItem.activity.showInfoDialog(dialog);
    }
}
