/*
 * Navigation-list row for one product category. Opening it pushes onto the activity's fragment
 * stack either the full product list, for productType 0, or a list filtered by the category's
 * categorySort, and titles the action bar with the category. bindRow fills a possibly recycled row
 * and shows an update button when any product of the category has an update record. It hands the
 * collected ids to CategoryUpdateClickListener, which in turn reaches the confirm listener through
 * this item.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.app.Fragment;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.ProductListFragment;
import de.belrinor.xaverplayer4android.jusaktuell.CategoryProductListFragment;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdateInfo;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;

import java.util.ArrayList;

public final class CategoryItem extends ListEntry {
    /**
     * Title colors taken at this item's first bind. They are reapplied on every later bind.
     */
    private ColorStateList titleColors = null;

    /**
     * Package-visible so the update listeners can reach the activity through this item.
     */
    MainActivity activity;

    public CategoryData category;

    public CategoryItem(CategoryData category, MainActivity activity) {
        super("");
        this.activity = activity;
        this.category = category;
        this.layoutRes = R.layout.category_item;
    }

    @Override
    public final void open(Fragment fragment) {
        // Product type 0 is the home entry, which shows the full product list. Other types open a
        // list filtered by categorySort.
        if (category.productType == 0) {
            activity.fragmentStack.pushFragment(new ProductListFragment(), activity.getString(R.string.navigation_home));
            activity.setActionBarTitle(category.title);
        } else {
            CategoryProductListFragment categoryListFragment = new CategoryProductListFragment();
            Bundle bundle = new Bundle();
            // categorySort is handed over under the argument key CATEGORY_SORT.
            bundle.putInt("CATEGORY_SORT", category.categorySort);
            categoryListFragment.setArguments(bundle);
            activity.fragmentStack.pushFragment(categoryListFragment, activity.getString(R.string.navigation_home));
            activity.setActionBarTitle(category.title);
        }
    }

    @Override
    public final void bindRow(View view) {
        super.bindRow(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(category.title);
        if (titleColors == null) {
            // Remember original color
            titleColors = title.getTextColors();
        }
        title.setTextColor(titleColors);

        // Check if updates available
        ImageButton updateButton = (ImageButton) view.findViewById(R.id.update_available);
        // Hidden first because row views may be reused, and made visible below only when updates
        // exist.
        updateButton.setVisibility(View.GONE);

        ArrayList<String> productIds = new ArrayList<String>();
        // Products are looked up by the category title, not by an id.
        Cursor categoryProducts = ProductStore.queryProductIdsByCategory(category.title);
        // One UpdatesDao lookup is made for each product in the category on every bind.
        while (categoryProducts.moveToNext()) {
            String productId = categoryProducts.getString(0);
            UpdateInfo updateInfo = UpdatesDao.findByProductId(productId);
            // Any update record counts, whatever its status.
            if (updateInfo != null) { // Update available?
                productIds.add(updateInfo.productId);
            }
        }
        categoryProducts.close();

        if (!productIds.isEmpty()) {
            updateButton.setVisibility(View.VISIBLE);
            // A new listener on each bind captures the id list from this bind.
            updateButton.setOnClickListener(new CategoryUpdateClickListener(this, productIds, updateButton));
        }
    }
}
