/*
 * Shows installed products as a sectioned list. It either shows all of them, grouped by category
 * sort value, or only those with the one value given in the fragment arguments. populate builds a
 * SectionHeaderListAdapter of EntryAdapters filled with ProductItems. It runs in onActivityCreated
 * and again through ProductListRefreshRunnable, which is handed to MainActivity.confirmDelete. A
 * long press offers deletion when the configuration allows it, and a tap opens the tapped
 * ListEntry.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.EntryAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.ListEntry;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.ProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Zeigt eine Liste aller aktuell installierten Produkte.
 */
public class CategoryProductListFragment extends ArticleListFragment {

    private static final String TAG = CategoryProductListFragment.class.getSimpleName();

    private int categorySort;

    /**
     * Maps the long-pressed flat position through the sectioned adapter and expects it to resolve
     * to a ProductItem row.
     */
    private Product getProductFromMenu(ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        Object selected = getListAdapter().getItem(info.position);
        Product product = ((ProductItem) selected).product;

        return product;
    }

    final void populate() {
        // A value of -1 shows all products grouped; any other value keeps only products with that
        // categorySort.
        categorySort = getArguments().getInt("CATEGORY_SORT");

        SectionHeaderListAdapter listadapter = new SectionHeaderListAdapter(getActivity());

        // Sammeln der Produkte
        int compareSort = categorySort;
        List<String> categories = new ArrayList<String>();

        EntryAdapter entryAdapter = new EntryAdapter(getActivity());
        for (Product product : (List<Product>) ProductStore.getInstalledProducts()) {

            // In grouped mode, the first product sets the starting group value.
            if (compareSort == -1) {
                compareSort = product.categorySort;
            }

            // Sammeln ermöglichen
            if (product.categorySort != compareSort && categorySort == -1) {
                compareSort = product.categorySort;
                entryAdapter = new EntryAdapter(getActivity());
            }

            if (product.categorySort == compareSort) {
                entryAdapter.addEntry(new ProductItem(product, (MainActivity) getActivity()));

                // Each category name gets one section, added with the adapter that is current when
                // the name first appears.
                if (!categories.contains(product.category)) {
                    listadapter.addSection(product.category, entryAdapter);
                    categories.add(product.category);
                }
            }
        }

        setListAdapter(listadapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        populate();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_item_delete_product) {
            Product product = getProductFromMenu(item.getMenuInfo());

            ((MainActivity) getActivity()).confirmDelete(product.id, new ProductListRefreshRunnable(this));
        }

        // Returns true for every item, so the selection counts as handled even when it is not the
        // delete entry.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Product product = getProductFromMenu(menuInfo);
        String display = product.display;
        String title = getString(R.string.menu_title_delete_product, display);
        menu.setHeaderTitle(title);
        getActivity().getMenuInflater().inflate(R.menu.delete_product_menu, menu);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object item = l.getItemAtPosition(position);

        // Header rows return their title String from the adapter and are not opened.
        if (item instanceof ListEntry) {
            ListEntry entry = (ListEntry) item;
            entry.open(this);
        } else {
            new StringBuilder("Klick kann nicht verarbeitet werden, da Item unbekannt, item=").append(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without this registration no context menu appears, and so there is no delete option.
        if (XaverApplication.getConfig().settings.products.deletable) {
            registerForContextMenu(getListView());
        }
    }
}
