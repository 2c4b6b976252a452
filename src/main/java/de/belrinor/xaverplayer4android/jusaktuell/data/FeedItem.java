package de.belrinor.xaverplayer4android.jusaktuell.data;

/**
 * A feed item represents a feed entry.
 */
public final class FeedItem {

    /**
     * The globally unique identifier of the feed entry.
     */
    public String guid;

    /**
     * The position of the item in the feed.
     */
    public int position;

    /**
     * Title of the feed item.
     */
    public String title;

    /**
     * Indicates if the feed entry has already been read by the user.
     */
    public int read;

    /**
     * Indicates if the feed entry is new.
     */
    public int isNew;
}
