/*
 * Holds the result of locating one row of SectionHeaderListAdapter: either a header with its title
 * and index, or a child adapter with the row's position inside it. A value of -1 marks fields not
 * yet set.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.widget.ListAdapter;

final class ItemInfo {
    final SectionHeaderListAdapter owner;
    ListAdapter adapter;
    int childPosition;
    boolean isHeader;
    int sectionIndex;
    String title;
    int viewType;

    ItemInfo(SectionHeaderListAdapter sectionedListAdapter2) {
        owner = sectionedListAdapter2;
        isHeader = false;
        sectionIndex = -1;
        childPosition = -1;
        viewType = -1;
    }
}
