/*
 * Runnable that calls ProductItem.promptInstall for the stored activity and product id, so the
 * install prompt can be handed off and run later.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import de.belrinor.xaverplayer4android.jusaktuell.navigation.ProductItem;

final class InstallPromptRunnable implements Runnable {
	final MainActivity activity;
	final String productId;

	InstallPromptRunnable(MainActivity activity, String productId) {
		this.activity = activity;
		this.productId = productId;
	}

	@Override
	public final void run() {
		// Asks whether to install the product identified by productId.
		ProductItem.promptInstall(activity, productId);
	}
}
