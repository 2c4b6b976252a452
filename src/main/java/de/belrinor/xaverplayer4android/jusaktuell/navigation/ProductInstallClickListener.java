/*
 * Button handler for a product row whose update record has status 2. It only opens the shared
 * install prompt from ProductItem.promptInstall for its product id.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.view.View;

final class ProductInstallClickListener implements View.OnClickListener {
    final ProductItem productItem;
    final String productId;

    ProductInstallClickListener(ProductItem productItem, String productId) {
        this.productItem = productItem;
        this.productId = productId;
    }

    @Override
    public void onClick(View view) {
        ProductItem.promptInstall(productItem.activity, productId);
    }
}
