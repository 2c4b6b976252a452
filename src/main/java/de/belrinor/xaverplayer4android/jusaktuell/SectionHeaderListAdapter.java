/*
 * Joins several list adapters into one list, with a header row before each named section. Sections
 * are kept in insertion order in a map from title to its adapters, and the titles also go into
 * headerAdapter, which draws the header rows. Position lookups go through getItemInfo, which maps
 * a flat position to a header or to a child adapter and offset. View type 0 is for headers, and
 * each child adapter's types follow in their own range.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ein eigener Adapter für sektionierte Listen; leere Bereichsnamen erhalten keine Überschrift.
 */
public final class SectionHeaderListAdapter extends BaseAdapter {
    /**
     * Holds each non-empty title once, in the same order as the map's non-empty keys, so a
     * header's running index is its position here.
     */
    private final ArrayAdapter headerAdapter;
    /**
     * Maps each title to its list of child adapters; several adapters may share one title.
     */
    private final Map sections;

    public SectionHeaderListAdapter(Context context) {
        sections = new LinkedHashMap();
        headerAdapter = new ArrayAdapter(context, R.layout.list_divider);
    }

    /**
     * Walks the sections in order, counting positions: a non-empty title takes one slot, then each
     * adapter takes as many as its count. Example with A holding 2 rows and B holding 3: position
     * 0 is A's header, 1 and 2 are A's rows, and 3 is B's header. For position 4, B's header ends
     * at 3 and 3+3 >= 4, so childPosition is 4-(3+1)=0. Returns null past the end.
     */
    private ItemInfo getItemInfo(int position) {
        ItemInfo info = new ItemInfo(this);
        int headerIndex = -1;
        int headerPosition = -1;
        int currentPosition = position;
        // Child view types start at 1 because 0 is reserved for headers.
        int viewType = 1;
        Iterator iterator = sections.keySet().iterator();

        while (iterator.hasNext()) {
            String title = (String) iterator.next();

            if (!title.isEmpty()) {
                headerPosition += 1;
                headerIndex += 1;
                info.sectionIndex = headerIndex;
                info.title = title;

                if (currentPosition == headerPosition) {
                    info.isHeader = true;
                    info.viewType = 0;
                    return info;
                }
            }

            List sectionAdapters = (List) sections.get(title);
            Iterator sectionIterator = sectionAdapters.iterator();

            while (sectionIterator.hasNext()) {
                ListAdapter adapter = (ListAdapter) sectionIterator.next();

                // headerPosition is the last flat position used so far, so this adapter covers
                // positions up to headerPosition plus its count.
                if (adapter.getCount() + headerPosition >= currentPosition) {
                    info.childPosition = currentPosition - (headerPosition + 1);
                    info.adapter = adapter;
                    info.viewType = viewType + adapter.getItemViewType(info.childPosition);
                    return info;
                }

                headerPosition += adapter.getCount();
                // Each adapter's range of view types follows the previous ones, matching the sum
                // in getViewTypeCount.
                viewType += adapter.getViewTypeCount();
            }
        }

        return null;
    }

    /**
     * Fügt einen Bereich zur Liste hinzu.
     *
     * @param s               der Bereich, wenn dieser leer ist, wird keine Überschrift angelegt
     * @param sectionAdapter der Adapter mit den Einträgen des Bereichs
     */
    public final void addSection(String s, ListAdapter sectionAdapter) {
        List sectionAdapters = (List) sections.get(s);

        if (sectionAdapters == null) {
            sectionAdapters = new ArrayList();
            sections.put(s, sectionAdapters);
        }

        // Changes in each child adapter are forwarded to this adapter.
        sectionAdapter.registerDataSetObserver(new AdapterObserver(this, (byte) 0));
        sectionAdapters.add(sectionAdapter);

        // Empty titles get no header row, and a repeated title adds no second header.
        if (!TextUtils.isEmpty(s) && headerAdapter.getPosition(s) == -1) {
            headerAdapter.add(s);
        }
    }

    @Override
    public final int getCount() {
        // Counts one row per header plus every child row, which matches the positions getItemInfo
        // walks.
        int count = headerAdapter.getCount();
        Iterator iterator = sections.values().iterator();

        while (iterator.hasNext()) {
            List sectionAdapters = (List) iterator.next();
            Iterator sectionIterator = sectionAdapters.iterator();

            while (sectionIterator.hasNext()) {
                ListAdapter listAdapter = (ListAdapter) sectionIterator.next();
                count += listAdapter.getCount();
            }
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        ItemInfo info = getItemInfo(position);
        if (info != null) {
            return info.isHeader ? info.title : info.adapter.getItem(info.childPosition);
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        ItemInfo info = getItemInfo(position);
        return info != null ? info.viewType : -1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemInfo info = getItemInfo(position);
        if (info != null) {
            return info.isHeader ? headerAdapter.getView(info.sectionIndex, convertView, parent)
                    : info.adapter.getView(info.childPosition, convertView, parent);
        } else {
            return null;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Starts at 1 for the header type.
        int count = 1;

        for (Iterator iterator = sections.values().iterator(); iterator.hasNext();) {
            List sectionAdapters = (List) iterator.next();

            for (Iterator adapterIterator = sectionAdapters.iterator(); adapterIterator.hasNext();) {
                ListAdapter listAdapter = (ListAdapter) adapterIterator.next();
                count += listAdapter.getViewTypeCount();
            }
        }

        return count;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return !getItemInfo(position).isHeader;
    }
}
