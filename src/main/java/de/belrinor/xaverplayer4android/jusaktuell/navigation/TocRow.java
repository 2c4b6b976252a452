package de.belrinor.xaverplayer4android.jusaktuell.navigation;

/**
 * One row of a product's table of contents, as read by TocLoadThread.
 */
final class TocRow {
    final int id;
    final int pageId;
    final int parent;
    final String anchor;
    final String display;

    /**
     * Values are stored as given; nothing checks that parent refers to an existing id.
     */
    TocRow(int id, int pageId, int parent, String anchor, String display) {
        this.id = id;
        this.pageId = pageId;
        this.parent = parent;
        this.anchor = anchor;
        this.display = display;
    }
}
