/*
 * Confirms a category-wide update. It starts an update for each product id collected by the
 * category row and then hides that row's update button.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.DialogInterface;
import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;

final class CategoryUpdateConfirmListener implements DialogInterface.OnClickListener {
    private final CategoryUpdateClickListener parent;

    CategoryUpdateConfirmListener(CategoryUpdateClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = parent.categoryItem.activity;

        for (String productId : parent.productIds) {
            // Passes 75 for each product, while the single-product install path passes 100.
            activity.startUpdate(productId, 75);
        }

        // The button is hidden right after the updates are started, not when they finish.
        parent.updateButton.setVisibility(View.GONE);
    }
}
