package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.DialogInterface;

/**
 * Handles a dialog click by starting an update for one product.
 */
final class SingleUpdateConfirmListener implements DialogInterface.OnClickListener {
	final ProductItem owner;
	final String productId;

	SingleUpdateConfirmListener(final ProductItem owner, final String productId) {
		this.owner = owner;
		this.productId = productId;
	}


    /**
     * The pressed button does not matter. productId is passed as given, with no check for null or
     * empty.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
	    // Request code 100 matches CompleteUpdateListener, so both results reach the same handler.
	    owner.activity.startUpdate(productId, 100);
    }
}
