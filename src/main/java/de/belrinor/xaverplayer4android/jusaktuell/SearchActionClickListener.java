package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

/**
 * Drawer action that opens the search; owner is not used.
 */
final class SearchActionClickListener implements View.OnClickListener {
    final MainActivity owner;
    final MainActivity activity;

    SearchActionClickListener(MainActivity owner, MainActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public final void onClick(View view) {
        // Each click calls openSearch again; repeated clicks are not filtered.
        this.activity.openSearch();
    }
}
