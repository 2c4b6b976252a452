package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;

/**
 * Listener, der über neu aktualisierte Feed-Inhalte informiert.
 *
 */
public interface FeedUpdateListener {

    /**
     * Called on the UI thread before each product's feed is processed.
     */
    public void onFeedUpdated(Product product);

    /**
     * Called after completion and also after cancellation, so a listener can rely on it in both
     * cases.
     */
    public void onUpdateFinished();
}
