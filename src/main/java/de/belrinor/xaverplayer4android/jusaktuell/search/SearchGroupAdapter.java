/*
 * Lists the individual hits of one product. Each row shows the hit's text on the first line and,
 * when present, its extra text on the second line. Positions map straight to the product's item
 * list.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.R;

public final class SearchGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int itemLayout = R.layout.two_line_list_item;
    private ProductHits productHits;
    public SearchGroupAdapter(Context context, ProductHits productHits) {
        super();
        inflater = LayoutInflater.from(context);
        this.productHits = productHits;
    }

    @Override
    public int getCount() {
        // The item list is read at each call, so the product's hits must not be null.
        return productHits.items.size();
    }

    @Override
    public Object getItem(int position) {
        return productHits.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again below, so every visible field is reset for its new
        // position.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
        }

        TextView txtPrimary = (TextView) convertView
                .findViewById(R.id.main_text);
        TextView txtSecondary = (TextView) convertView
                .findViewById(R.id.sub_text);

        // Each entry in the list must be a ScoredItem, or this cast fails.
        ScoredItem hit = (ScoredItem) productHits.items.get(position);

        txtPrimary.setText(hit.text);

        String additional = hit.extra;
        if (!TextUtils.isEmpty(additional)) {
            // Falls zusätzliche Information zum ergebnis existieren diese
            // hinzufügen und sichtbar machen.
            txtSecondary.setText(additional);
            // Visibility is set in both branches because a recycled row may still be hidden from
            // an earlier hit that had no extra text.
            txtSecondary.setVisibility(View.VISIBLE);
        } else {
            // Unsichtbar machen.
            txtSecondary.setVisibility(View.GONE);
        }

        return convertView;
    }
}
