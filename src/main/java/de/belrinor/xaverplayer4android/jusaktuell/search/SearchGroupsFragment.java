package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.ArticleListFragment;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

/**
 * Top level of the search results. A click on a category group opens its items as a new list,
 * one on the online search row its address.
 */
public final class SearchGroupsFragment extends ArticleListFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.search_found_nothing));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Listenelement an aktuellem Index bestimmen.
        Object item = getListAdapter().getItem(position);

        // Wenn das Element der Typ ProductHits ist so initialisieren wir den
        // Inhalt, indem wir einen SearchGroupAdapter erzeugen.
        if (item instanceof ProductHits) {
            SearchGroupAdapter groupAdapter = new SearchGroupAdapter(
                    getActivity(), (ProductHits) item);
            // Wechselt GUI Inhalt.
            ((MainActivity) getActivity()).showSearchResults(groupAdapter,
                    ((ProductHits) item).product.id);
        } else if (item instanceof Uri) {
            // The online search row opens its address outside the app.
            Util.openInBrowser(getActivity(), (Uri) item);
        }
    }
}
