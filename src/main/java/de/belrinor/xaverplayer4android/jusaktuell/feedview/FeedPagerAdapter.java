package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.DateSectionAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;

import java.util.HashMap;

/**
 * Adapter, der die einzelnen Seiten (alle, gelesene, ungelesene Feeds) in der Feedansicht anzeigt.
 */
public final class FeedPagerAdapter extends PagerAdapter {

    /**
     * Das Feedprodukt, dessen Feeds angezeigt werden sollen
     */
    String productId;

    /**
     * Activity
     */
    MainActivity activity;

    /**
     * Liste aller ListViews der Feed Seite
     */
    private HashMap pageListViews = new HashMap();

    /**
     * Liste aller Adapter der Feed Seite
     */
    private HashMap pageAdapters = new HashMap();

    /** Inflater */
    private LayoutInflater inflater;

    /** Filter für die Feeds */
    private final int filterCount = 3, filterAll = 0, filterRead = 1, filterUnread = 2;

    /**
     * Erstellt ein neues Objekt
     *
     * @param activity
     *            Activity
     * @param feedId
     *            Produkt-ID des Feeds
     */
    public FeedPagerAdapter(MainActivity activity, String feedId) {
        this.activity = activity;
        this.productId = feedId;
        this.inflater = LayoutInflater.from(activity);
        // Set to 0 while the pager is shown; FeedPagerFragment.onStop sets it back to 24.
        activity.getSupportActionBar().setElevation(0f);
    }

    @Override
    public int getCount() {
        // The page count is fixed at three, and filterAll, filterRead and filterUnread are the
        // page indices 0 to 2.
        return filterCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 2 return null.
        String title = null;
        switch (position) {
            case filterAll:
                title = activity.getString(R.string.feed_filter_all);
                break;
            case filterRead:
                title = activity.getString(R.string.feed_filter_read);
                break;
            case filterUnread:
                title = activity.getString(R.string.feed_filter_unread);
                break;
        }
        return title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // View der Seite erzeugen
        ListView listView = (ListView) inflater.inflate(R.layout.default_list_view, container, false);
        // Pages are looked up by position, so destroyItem relies on the same keys.
        pageListViews.put(position, listView);

        // Cursor über die Feed Items erzeugen
        Cursor c = null;
        // Every filter uses ArticleCursorAdapter.PROJECTION, because the adapter reads its columns
        // by index.
        if (position == filterAll) {
            c = FeedQueries.queryFeedColumns(productId, ArticleCursorAdapter.PROJECTION);
        } else if (position == filterRead) {
            c = FeedQueries.queryByReadState(productId, ArticleCursorAdapter.PROJECTION, true);
        } else if (position == filterUnread) {
            c = FeedQueries.queryByReadState(productId, ArticleCursorAdapter.PROJECTION, false);
        }

        // Adapter initialisieren
        ArticleCursorAdapter adapter = new ArticleCursorAdapter(activity, c);
        pageAdapters.put(position, adapter);
        // Adapter wickelt wieder einen Sectionadapter ein, der die Cursor Indizes auf
        // die Anzeigepositionen umrechnet.
        listView.setAdapter(new DateSectionAdapter(activity, adapter));
        // ClickListener setzen
        listView.setOnItemClickListener(new ListItemClickListener(this));
        // Seite hinzufügen
        container.addView(listView);

        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Den Adapter invalidieren und entfernen
        ArticleCursorAdapter adapter = (ArticleCursorAdapter) pageAdapters.get(position);
        // The page's adapter is invalidated and its cursor closed before the page is removed.
        adapter.notifyDataSetInvalidated();
        adapter.changeCursor(null);
        pageAdapters.remove(position);

        // Seite zerstoeren
        ((ListView) pageListViews.get(position)).setAdapter(null);
        pageListViews.remove(position);
        container.removeView((ListView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ListView itself as the page key.
        return view == object;
    }
}
