/*
 * List fragment that shows all visible and feed products, with one section for each publication
 * type. rebuildList walks the products once. Each product adds a category row, its
 * table-of-contents entries in a single-product app, or a plain product row. The first new
 * category from a product without a feed URL is preceded, once, by an 'all' category row. Each
 * type's adapter is kept in adaptersByType, so later products of the same type join that section.
 * Clicks open the chosen entry. A context menu offers deletion of product rows when products or
 * feeds are deletable.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.database.Cursor;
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
import de.belrinor.xaverplayer4android.jusaktuell.data.TocDao;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.CategoryData;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.CategoryItem;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.EntryAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.ListEntry;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.ProductEntry;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.ProductItem;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.TocFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductGroupFragment extends ArticleListFragment {
	private static final String TAG = ProductGroupFragment.class.getSimpleName();
	/**
	 * Maps a publication type to the EntryAdapter of its section; it is cleared on each rebuild so
	 * sections never carry over.
	 */
	private Map adaptersByType;

	public ProductGroupFragment() {
		super();
		this.adaptersByType = new HashMap();
	}

	/**
	 * Returns the product of the long-pressed row, or null for any row that is not a ProductItem,
	 * such as a section header, category row or table-of-contents entry.
	 */
	private Product getProductFromMenuInfo(ContextMenu.ContextMenuInfo menuInfo) {
		ListAdapter adapter = this.getListAdapter();
		Object item = adapter.getItem(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
		return item instanceof ProductItem ? ((ProductItem)item).product : null;
	}

	public final void rebuildList() {
		SectionHeaderListAdapter lSectionedListAdapter = new SectionHeaderListAdapter(this.getActivity());
		this.adaptersByType.clear();

		List products = ProductStore.getVisibleProducts();
		// Feed products come after the visible ones, so a type first seen among the feeds gets its
		// section after all the other types.
		products.addAll(ProductStore.getFeedProducts());

		// This adapter is always replaced before use, because the first product's type is never in
		// the freshly cleared map.
		EntryAdapter lEntryAdapter = new EntryAdapter(this.getActivity());
		ArrayList shownCategories = new ArrayList();


		if (products.size() > 0) {
			Iterator lIt = products.iterator();
			while (lIt.hasNext()) {
				Product lProduct = (Product) lIt.next();
				// one section per publication type
				if (this.adaptersByType.get(lProduct.type) == null) {
					lEntryAdapter = new EntryAdapter(this.getActivity());

					lSectionedListAdapter.addSection(
							XaverApplication.getPublicationTypeDisplay(this.getActivity(), lProduct.type),
							lEntryAdapter);
					this.adaptersByType.put(lProduct.type, lEntryAdapter);
				}
				else {
					lEntryAdapter = (EntryAdapter) this.adaptersByType.get(lProduct.type);
				}

				// shownCategories is shared by all sections, so each category appears once in the
				// whole list. A category already shown under an earlier type is skipped later.
				if(!TextUtils.isEmpty(lProduct.category)) {
					if(!shownCategories.contains(lProduct.category)) {
						// The 'all' row is added at most once, in front of the first new category
						// that comes from a product with an empty feed URL. Its CategoryData has
						// -1 for both sort and type.
						if((TextUtils.isEmpty(lProduct.feedUrl)) && !shownCategories.contains(this
								.getString(R.string.category_display_all))) {
							CategoryItem allItem = new CategoryItem(new CategoryData(-1, this
									.getString(R.string.category_display_all), -1), (MainActivity)this
									.getActivity());
							lEntryAdapter.addEntry(allItem);
							shownCategories.add(this.getString(R.string.category_display_all));
						}

						lEntryAdapter.addEntry(new CategoryItem(new CategoryData(lProduct.categorySort, lProduct.category, lProduct.type), (MainActivity)this.getActivity()));
						shownCategories.add(lProduct.category);
					}
				}
				else if(XaverApplication.getConfig().general.isSingleProductApp) {
					// In a single-product app, the rows returned by queryChildren for this product
					// are listed directly. Column 1 gives the string and column 2 the int passed
					// to ProductEntry.
					Cursor lCursor = TocDao.queryChildren(lProduct.id, 0, TocFragment.projection);
					if(lCursor.moveToFirst()) {
						do {
							ProductEntry entry = new ProductEntry(lCursor.getString(1), (MainActivity)this
									.getActivity(), lProduct.id, lCursor.getInt(2));
							lEntryAdapter.addEntry(entry);
						}
						while(lCursor.moveToNext());
					}
					// The cursor is closed whether or not it returned rows.
					lCursor.close();
				}
				else {
					lEntryAdapter.addEntry(new ProductItem(lProduct, (MainActivity)this
							.getActivity()));
				}
			}
		}

		// The new adapter must be set before refreshList, which casts getListAdapter to
		// SectionHeaderListAdapter and notifies it.
		this.setListAdapter(lSectionedListAdapter);
		this.refreshList();
	}

	public final void refreshList() {
		// Needs the adapter set by rebuildList, so it must not be called before onActivityCreated
		// has run.
		SectionHeaderListAdapter adapter = (SectionHeaderListAdapter)this.getListAdapter();
		adapter.notifyDataSetChanged();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.rebuildList();
	}

	public boolean onContextItemSelected(MenuItem item) {
		Product product;
		// Only the delete item is acted on, but every menu item returns true, which marks the
		// selection as handled.
		if(item.getItemId() == R.id.menu_item_delete_product) {
			product = this.getProductFromMenuInfo(item.getMenuInfo());
			((MainActivity)this.getActivity()).confirmDelete(product.id, null);
		}

		return true;
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		Product product = this.getProductFromMenuInfo(menuInfo);
		// Rows that are not products get no header and no delete item, so a long press on them
		// shows nothing.
		if(product != null) {
			menu.setHeaderTitle(this.getString(R.string.menu_title_delete_product, product.display));
			this.getActivity().getMenuInflater().inflate(R.menu.delete_product_menu, menu);
		}
	}

	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		Object item = listView.getItemAtPosition(position);
		// List entries open themselves, with this fragment passed in.
		if(item instanceof ListEntry) {
			((ListEntry)item).open(this);
		}
		else {
			new StringBuilder("Klick kann nicht verarbeitet werden, da Item unbekannt, item=").append(item);
		}
	}

	public void onStart() {
		super.onStart();
		// Deletion is offered if products or feeds are deletable.
		if((XaverApplication.getConfig().settings.products.deletable) || (XaverApplication.getConfig().settings.feeds.deletable)) {
			// Registering the list view makes long presses on its rows call onCreateContextMenu.
			this.registerForContextMenu(this.getListView());
		}
	}
}
