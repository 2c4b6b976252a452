/*
 * List fragment that shows, in one section, every feed product that has a category. The section is
 * titled with the display name of publication type 0. loadProducts builds the adapter when the
 * activity is created, and refreshList only notifies it. When feeds are deletable, a long press
 * offers deletion, and a confirmed delete is given a ListRefreshRunnable for this fragment.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.EntryAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.ListEntry;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.ProductItem;

import java.util.Iterator;

public class ProductListFragment extends ArticleListFragment {
	private static final String TAG = ProductListFragment.class
			.getSimpleName();

	/**
	 * Assumes the row at the menu position is a ProductItem and casts it without a check.
	 */
	private Product getProductFromMenuInfo(ContextMenu.ContextMenuInfo menuInfo) {
		ListAdapter adapter = this.getListAdapter();
		return ((ProductItem)adapter.getItem(((AdapterView.AdapterContextMenuInfo)menuInfo).position)).product;
	}

	final void loadProducts() {
		SectionHeaderListAdapter sectionedAdapter = new SectionHeaderListAdapter(this
				.getActivity());
		EntryAdapter lEntryAdapter = new EntryAdapter(
				this.getActivity());

		// Wrapping the items in SectionHeaderListAdapter adds the section header row above them.
		Iterator lIt = ProductStore.getFeedProducts().iterator();
		while (lIt.hasNext()) {
			Product lProduct = (Product) lIt.next();

			// Feed products with an empty or null category are left out.
			if (!TextUtils.isEmpty(lProduct.category)) {
				lEntryAdapter.addEntry(new ProductItem(lProduct,
						(MainActivity) this.getActivity()));
			}
		}

		// The section is added even if no product passed the filter.
		sectionedAdapter.addSection(XaverApplication.getPublicationTypeDisplay(this
				.getActivity(), 0), lEntryAdapter);

		this.setListAdapter(sectionedAdapter);
	}

	public final void refreshList() {
		SectionHeaderListAdapter adapter = (SectionHeaderListAdapter) this.getListAdapter();
		adapter.notifyDataSetChanged();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadProducts sets the adapter that refreshList casts and notifies, so the two calls must
		// run in this order.
		this.loadProducts();
		this.refreshList();
	}

	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_delete_product) {
			Product product = this.getProductFromMenuInfo(item.getMenuInfo());
			((MainActivity) this.getActivity()).confirmDelete(product.id,
					new ListRefreshRunnable(this));
			return true;
		}

		return true;
	}

	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// There is no null check here; the product comes straight from the cast in
		// getProductFromMenuInfo.
		Product product = this.getProductFromMenuInfo(menuInfo);
		menu.setHeaderTitle(this.getString(
				R.string.menu_title_delete_product, new Object[] { product.display }));
		this.getActivity().getMenuInflater()
				.inflate(R.menu.delete_product_menu, menu);
	}

	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		Object item = listView.getItemAtPosition(position);
		// List entries open themselves, with this fragment passed in.
		if (item instanceof ListEntry) {
			((ListEntry) item).open(this);
		} else {
			new StringBuilder(
					"Klick kann nicht verarbeitet werden, da Item unbekannt, item=")
					.append(item);
		}
	}

	public void onStart() {
		super.onStart();
		// The delete menu is offered only when feeds are deletable.
		if (XaverApplication.getConfig().settings.feeds.deletable) {
			this.registerForContextMenu(this.getListView());
		}
	}
}
