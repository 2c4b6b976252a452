/*
 * Click handler for a category's update button. It shows a message dialog offering to update every
 * product that CategoryItem.bindRow collected. The confirm button is wired to
 * CategoryUpdateConfirmListener, and the cancel button dismisses the dialog.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.view.View;
import android.widget.ImageButton;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;

import java.util.ArrayList;

final class CategoryUpdateClickListener implements View.OnClickListener {
    /**
     * Package-visible fields that the confirm listener reads to reach the activity, the product
     * ids and the button to hide.
     */
    final CategoryItem categoryItem;
    final ArrayList<String> productIds;
    final ImageButton updateButton;

    CategoryUpdateClickListener(CategoryItem categoryItem, ArrayList<String> productIds, ImageButton updateButton) {
        this.categoryItem = categoryItem;
        this.productIds = productIds;
        this.updateButton = updateButton;
    }

    @Override
    public void onClick(View v) {
        DialogButton confirmButton = new DialogButton(R.string.do_update, new CategoryUpdateConfirmListener(this));
        DialogButton cancelButton = new DialogButton(R.string.cancel, new DismissClickListener());
        // The format receives the number of products with updates first and the category title
        // second, so the string resource must take its arguments in that order.
        String message = String.format(categoryItem.activity.getString(R.string.category_update_available), productIds.size(), categoryItem.category.title);
        MessageDialogFragment dialog = new MessageDialogFragment(R.string.navigation_updates, message, confirmButton, cancelButton, null, null, true);
        categoryItem.activity.showInfoDialog(dialog);
    }
}
