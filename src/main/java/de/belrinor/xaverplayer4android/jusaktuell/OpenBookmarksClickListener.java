package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

/**
 * Drawer action that opens the bookmarks; owner is not used.
 */
final class OpenBookmarksClickListener implements View.OnClickListener {
    final MainActivity owner;
    final MainActivity activity;

    OpenBookmarksClickListener(MainActivity owner, MainActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    /**
     * Calls openBookmarks on activity each time, whichever view was clicked.
     */
    public final void onClick(View view) {
        this.activity.openBookmarks();
    }
}
