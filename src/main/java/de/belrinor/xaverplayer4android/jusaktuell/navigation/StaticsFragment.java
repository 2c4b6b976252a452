/*
 * Builds the statics list from the start-page entries of the app config, with one header section
 * per distinct section title in order of first appearance. Each section gets its own EntryAdapter
 * of StaticEntry rows. A click on such a row is handed to StaticEntry.open.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.ArticleListFragment;
import de.belrinor.xaverplayer4android.jusaktuell.StaticsConfig;
import de.belrinor.xaverplayer4android.jusaktuell.SectionHeaderListAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.StartPageEntry;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.util.ArrayList;
import java.util.List;

public class StaticsFragment extends ArticleListFragment {

    private static final String TAG = StaticsFragment.class.getSimpleName();

    /**
     * Adds a section titled sectionTitle that holds every entry with that title. Nothing is
     * added if there are no matches.
     */
    private void addStaticsSection(SectionHeaderListAdapter adapter, String sectionTitle) {

        // Every call rescans the whole entry list, so building n sections walks the list n times.
        ArrayList<StartPageEntry> allStatics = XaverApplication.getConfig().settings.startPage.entries;
        EntryAdapter<ListEntry> entries = new EntryAdapter<ListEntry>(getActivity());
        for (StartPageEntry staticInfo : allStatics) {
            if (staticInfo.sectionTitle.equals(sectionTitle)) {
                StaticEntry entry = new StaticEntry(staticInfo);
                entries.addEntry(entry);
            }
        }
        if (entries.getCount() > 0) {
            adapter.addSection(sectionTitle, entries);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // verschiedene Static-Typen ermitteln
        StaticsConfig sectionList = XaverApplication.getConfig().settings.startPage;
        // Collects distinct titles in first-seen order: for entries titled A, B, A this yields [A,
        // B], and section A then holds both A entries in config order.
        List<String> sectionTitles = new ArrayList<String>();
        for (StartPageEntry staticInfo : (ArrayList<StartPageEntry>) sectionList.entries) {
            if (sectionTitles.contains(staticInfo.sectionTitle) == false) {
                sectionTitles.add(staticInfo.sectionTitle);
            }
        }

        // jeden Static-Typ eintragen
        SectionHeaderListAdapter adapter = new SectionHeaderListAdapter(getActivity());

        for (String staticType : sectionTitles) {
            addStaticsSection(adapter, staticType);
        }

        // Set only after all sections are added, so the adapter is complete when the list first
        // uses it.
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The base handler runs before the dispatch below, so it sees every click, including
        // clicks on rows that are not StaticEntry.
        super.onListItemClick(l, v, position, id);

        Object item = l.getItemAtPosition(position);
        if (item instanceof StaticEntry) {
            // statische Seite des Eintrags laden (nach Typ; eine noch nicht geladene Datei meldet ein Toast)
            ((StaticEntry) item).open(this);

        } else {
            /* unbekanntes Element */
            StringBuilder about = new StringBuilder();
            about.append("Klick kann nicht verarbeitet werden, da Item unbekannt");
            about.append(", item=");
            about.append(item);
            about.append("");
        }
    }
}
