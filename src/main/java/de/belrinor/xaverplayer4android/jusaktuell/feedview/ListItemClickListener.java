package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final FeedPagerAdapter owner;

    ListItemClickListener(FeedPagerAdapter obj) {
        this.owner = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        Cursor cursor = (Cursor) adapterview.getItemAtPosition(i);
        String id = cursor.getString(0);
        owner.activity.loadFeedPage(owner.productId, id, "", true);
        owner.activity.showProductToc(owner.productId);
    }

}
