/*
 * A list adapter with exactly one row, which offers to run the search query online. The row's
 * label is the configured title format filled with the raw query. The item is a Uri built from the
 * configured link format, filled with the URL-encoded query.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

/**
 * Stellt eine Möglichkeit dar die übergebene Suchanfrage als Online-Suche auszuführen.
 */
public final class OnlineSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String query;

    public OnlineSearchAdapter(Context context, String query) {
        super();
        inflater = LayoutInflater.from(context);
        this.query = query;
    }

    public int getCount() {
        // Es wird nur genau 1 Element dargestellt. Entspricht der Online-Suche
        return 1;
    }

    /**
     * The position is ignored. A query of "a b" is inserted as "a%20b" into the link's format
     * placeholder.
     */
    public Object getItem(int position) {
        // The configured address with the URL-encoded query in its placeholder.
        return Uri.parse(String.format(XaverApplication.getConfig().search.hitlist.onlineSearch.link, Uri.encode(query)));
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its title text is replaced.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.toc_item, null);
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        // The title uses the query unencoded, unlike the link in getItem.
        String titleText = String.format(XaverApplication.getConfig().search.hitlist.onlineSearch.title, query);
        title.setText(titleText);
        return convertView;
    }
}
