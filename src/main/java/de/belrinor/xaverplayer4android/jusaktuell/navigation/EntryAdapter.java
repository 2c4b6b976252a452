/*
 * Keeps list entries in insertion order and renders each row by letting the entry bind itself onto
 * an inflated or recycled view, so rows appear in the order addEntry was called.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class EntryAdapter<E extends ListEntry> extends BaseAdapter {

    private List entries = new ArrayList();
    private LayoutInflater inflater;

    public EntryAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public final void addEntry(final E entry) {
        this.entries.add(entry);
    }

    public final int getCount() {
        return this.entries.size();
    }

    public final Object getItem(final int position) {
        return this.entries.get(position);
    }

    /**
     * The position doubles as the row id; ids stay stable because entries are only ever appended.
     */
    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        E entry = (E) this.entries.get(position);
        View layout = convertView;
        if (layout == null) {
            // A fresh row uses the entry's own layoutRes, while a recycled convertView is kept as
            // it is and only rebound.
            layout = this.inflater.inflate(entry.layoutRes, null);
        }
        entry.bindRow(layout);
        return layout;
    }

}
