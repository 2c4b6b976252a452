/*
 * Shows one row per product that has search hits. Each row holds the product's title, its subtitle
 * and the number of hits. The TextViews of a row are found once and kept in a ProductViewHolder
 * attached as the row's tag, so recycled rows skip the lookups.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.R;

import java.util.List;

/**
 * Stellt dem Benutzer eine Liste von erreichbaren Produkten, hier als {@link ProductHits}
 * repräsentiert, zur Verfügung.
 */
public final class ProductListAdapter extends BaseAdapter {
    /**
     * Holds ProductHits entries, which getView casts back.
     */
    private List products;
    /**
     * Used only to inflate new rows.
     */
    private LayoutInflater inflater;


    /**
     * The list is stored as given, so later changes to it show in the adapter.
     */
    public ProductListAdapter(Context context, List<ProductHits> products) {
        super();
        inflater = LayoutInflater.from(context);
        this.products = products;
    }

    public int getCount() {
        // A null list would fail here, so callers must pass a list, even an empty one.
        return products.size();
    }

    public Object getItem(int position) {
        return products.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder;
        // Only new rows hide the validity label and the icon. A recycled row already had them
        // hidden when it was created.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_item, null);
            convertView.findViewById(R.id.validUntilLabel).setVisibility( View.GONE );
            convertView.findViewById(R.id.productIcon).setVisibility( View.GONE );

            viewHolder = new ProductViewHolder();
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.subtitleView = (TextView) convertView
                    .findViewById(R.id.subDisplay);
            viewHolder.countView = (TextView) convertView
                    .findViewById(R.id.count);
            // The holder travels with the row, and the else branch reads it back by casting the
            // tag.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        // Titel, Untertitel (beschreibung) und Anzahl der
        // Suchergebnisse hinzufügen.
        ProductHits productHits = (ProductHits) products.get(position);
        viewHolder.titleView.setText(productHits.product.display);
        viewHolder.subtitleView.setText(productHits.product.subdisplay);
        // The count is the size of that product's hit list, shown as text, for example "12".
        viewHolder.countView.setText(String.valueOf(productHits.items.size()));

        return convertView;
    }
}
