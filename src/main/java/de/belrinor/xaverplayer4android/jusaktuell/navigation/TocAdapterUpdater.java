package de.belrinor.xaverplayer4android.jusaktuell.navigation;


/**
 * Runs on the UI thread after the load finishes: it puts the loaded cursor into a new adapter,
 * closes the cursor of the adapter it replaces and restores the highlight.
 */
final class TocAdapterUpdater implements Runnable {
    final TocLoadThread loader;

    TocAdapterUpdater(final TocLoadThread loader) {
        this.loader = loader;
    }

    public final void run() {
        final TocCursorAdapter replaced = (TocCursorAdapter) this.loader.fragment.getListAdapter();
        this.loader.fragment.setListAdapter( new TocCursorAdapter( loader.fragment.getActivity(),
                this.loader.cursor,
                this.loader.fragment.TOCHighlightId ) );
        if( replaced != null ) {
            replaced.changeCursor( null );
        }

        // Must come after setListAdapter, because highlight reads the adapter and the list view.
        this.loader.fragment.highlight(this.loader.fragment.TOCHighlightId);
    }
}
