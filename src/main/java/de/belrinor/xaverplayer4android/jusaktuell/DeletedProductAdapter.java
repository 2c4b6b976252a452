/*
 * Supplies the rows of the deleted-products list in SettingsFragment. Each row shows the product's
 * name and, when it has an icon URL, its icon decoded from the local icon file. Tapping a row
 * hands the product to RestoreProductClickListener, which restores it and removes it from the list
 * this adapter shares.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;

import java.util.List;

final class DeletedProductAdapter extends BaseAdapter {
    final SettingsFragment fragment;
    private Context context;
    /**
     * Shared with RestoreProductClickListener, which removes restored entries from this list.
     */
    List products;

    public DeletedProductAdapter(SettingsFragment settingsFragment, Context context, List products) {
        super();
        fragment = settingsFragment;
        this.context = context;
        this.products = products;
    }

    @Override
    public final int getCount() {
        return products.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.products.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids shift when entries are removed.
        return i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the title, icon and listener below are all reset so
        // nothing from its previous product remains.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.settings_product_item, null);
        }

        Product product = (Product) products.get(i);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(product.display);

        ImageView icon = (ImageView) convertView.findViewById(R.id.productIcon);

        // An empty or null icon URL hides the image instead of decoding a file.
        if (TextUtils.isEmpty(product.iconUrl)) {
            icon.setVisibility(View.GONE);

        } else {
            Bitmap iconBitmap = BitmapFactory.decodeFile(product.getIconFile().getAbsolutePath());
            icon.setImageBitmap(iconBitmap);
            icon.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on each bind because a recycled row may now show a different
        // product.
        convertView.setOnClickListener(new RestoreProductClickListener(this, product));

        return convertView;
    }
}
