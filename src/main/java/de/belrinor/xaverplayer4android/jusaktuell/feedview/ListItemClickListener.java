/*
 * When a list row is tapped, this opens that row's feed page and then shows the table of contents
 * for the owning FeedPagerAdapter's product.
 */
package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final FeedPagerAdapter owner;

    ListItemClickListener(FeedPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // Assumes the adapter yields a Cursor for the row, with the page id in its first column.
        String id = cursor.getString(0);
        owner.activity.loadFeedPage(owner.productId, id, "", true);
        owner.activity.showProductToc(owner.productId);
    }

}
