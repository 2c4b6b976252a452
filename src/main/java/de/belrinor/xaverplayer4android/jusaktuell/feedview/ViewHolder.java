package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import android.widget.TextView;

/**
 * Viewholder für schnelleres Binden der Felder in ArticleCursorAdapter
 *
 */
final class ViewHolder {
    /**
     * Filled once per row view in ArticleCursorAdapter.bindView and kept as the view's tag.
     */
    TextView title;
}
