/*
 * Shows a flat list of search hits. A click opens the matching page through MainActivity, passing
 * along the query and the same anchor name that SearchHighlighter puts around matches outside
 * links.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.ArticleListFragment;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;

public final class SearchHitsFragment extends ArticleListFragment {

    /**
     * Set from outside before the user clicks. It is passed unchanged to both page-opening calls.
     */
    public String query;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListTitle(getString(R.string.hitlist));
        setEmptyText(getString(R.string.search_found_nothing));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Hits that are neither IdScoredItem nor FeedArticleHit do nothing when clicked.
        ScoredItem item = (ScoredItem) getListView().getItemAtPosition(position);
        // ID hits open by title. Feed article hits open by their guid.
        if (item instanceof IdScoredItem) {
            IdScoredItem hit = (IdScoredItem) item;
            ((MainActivity) getActivity()).openProductPage(query, hit.title, "dtXaverPlayer4iPhoneSearchHitLink");
        }
        else if (item instanceof FeedArticleHit) {
            FeedArticleHit hit = (FeedArticleHit) item;
            ((MainActivity) getActivity()).openFeedPage(query, hit.guid, "dtXaverPlayer4iPhoneSearchHitLink");
        }
    }
}
