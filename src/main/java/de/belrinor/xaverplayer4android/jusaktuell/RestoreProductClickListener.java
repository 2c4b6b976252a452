/*
 * Restores a deleted product when its row is tapped. It removes the ID from the deleted set and
 * from the shared adapter list. It then starts a background update for a product without a feed
 * URL, or a fresh sync with recreated tables for a feed product. Finally it rebuilds the kiosk and
 * refreshes the settings list.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.text.TextUtils;
import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;

final class RestoreProductClickListener implements View.OnClickListener {
    final DeletedProductAdapter adapter;
    final Product product;

    RestoreProductClickListener(DeletedProductAdapter adapter, Product product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public final void onClick(View view) {
        XaverApplication.removeDeletedProductId(product.id);
        adapter.products.remove(product);

        if (TextUtils.isEmpty(product.feedUrl)) {
            ((MainActivity) adapter.fragment.getActivity()).startBackgroundUpdate(product.id);

        } else if (product.hasFeedUrl()) {
            // The tables are created and any running sync is cancelled before the new sync starts.
            DatabaseHolder.getInstance().createTables();
            ((MainActivity) adapter.fragment.getActivity()).cancelSyncTask();
            ((MainActivity) adapter.fragment.getActivity()).startSyncTask(true);
        }

        ((MainActivity) adapter.fragment.getActivity()).startKioskBuild();

        SettingsFragment.updateDeletedProductList(adapter.fragment);
    }
}
