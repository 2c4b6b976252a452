package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.content.ArticleContentLoader;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;

/**
 * Adapter, der die Artikel eines Feeds auf Basis eines Cursors anzeigt.
 *
 */
public final class ArticleCursorAdapter extends ResourceCursorAdapter {


    /**
     * Column order is fixed: bindView reads guid at index 0, title at 1 and read at 3, so
     * reordering this array breaks the binding. The guid is aliased to _id because CursorAdapter
     * needs an _id column.
     */
    public static final String[] PROJECTION = {
        "guid as _id",
        "title",
        "date",
        "read"
    };

    /** Die voreingestellten Farben für den Titel-TextView */
    private ColorStateList titleTextColors;

    private MainActivity activity;

    public ArticleCursorAdapter(MainActivity activity, Cursor c) {
        super(activity, R.layout.toc_item, c);
        this.activity = activity;
    }

    @Override
    public final void bindView(View v, Context context, Cursor cursor) {
        if (v.getTag() == null) {
            final ViewHolder holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.item_title);
            // Remembers the layout's default title colors once, before any row is recolored, so
            // recycled rows can be reset to them later.
            titleTextColors = holder.title.getTextColors();
            v.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) v.getTag();

        // Index 3 is the "read" column of PROJECTION; only the value 1 counts as read, and any
        // other value shows the title in bold.
        long read = cursor.getLong(3);
        if (read == 1) {
            holder.title.setTypeface(XaverApplication.robotoRegular);
        } else {
            holder.title.setTypeface(XaverApplication.robotoBold);
        }

        // A row is highlighted only while an ArticleContentLoader is the current page and its feed
        // entry's guid equals this row's guid.
        ContentPage currentContent = activity.getCurrentContent();
        if (currentContent != null && currentContent instanceof ArticleContentLoader) {
            String currentArticleGuid = cursor.getString(0);
            ArticleContentLoader loader = (ArticleContentLoader) currentContent;
            String currentFeedGuid = loader.info.guid;
            // This runs one database query for every bound row while an article is open.
            Cursor feedCurrent = FeedQueries.queryFeedByGuid(loader.info.productId,
                    ArticleContentLoader.COLUMNS, currentFeedGuid);
            feedCurrent.moveToFirst();
            String selectedGuid = feedCurrent.getString(0);
            feedCurrent.close();

            if (currentArticleGuid.equals(selectedGuid)) {
                holder.title.setTextColor(activity.getResources().getColor(R.color.article_selected));
            } else {
                // Recycled views may still carry the highlight color, so the default colors have
                // to be restored explicitly.
                holder.title.setTextColor(titleTextColors);
            }
        } else {
            holder.title.setTextColor(titleTextColors);
        }

        holder.title.setText(cursor.getString(1));
    }
}
