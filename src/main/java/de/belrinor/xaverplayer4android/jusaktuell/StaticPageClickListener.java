package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.navigation.StaticsFragment;

/**
 * Opens the entry's static page when the entry is clicked.
 */
final class StaticPageClickListener implements View.OnClickListener {
    final MainActivity activity;
    final StartPageEntry entry;

    StaticPageClickListener(MainActivity activity, StartPageEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        // On dual-pane layouts, a new StaticsFragment is also pushed under the entry's label, and
        // the action bar title is set to that label.
        activity.loadStaticPage(entry.target);
        if (activity.dualPane) {
            StaticsFragment fragment = new StaticsFragment();
            activity.fragmentStack.pushFragment(fragment, entry.label);
            activity.setActionBarTitle(entry.label);
        }
    }
}
