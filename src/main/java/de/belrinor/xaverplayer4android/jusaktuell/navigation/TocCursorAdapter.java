/*
 * Renders TOC cursor rows into toc_item, giving the row whose id equals selectedId the selected
 * color and every other row the primary text color.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.R;

public final class TocCursorAdapter extends ResourceCursorAdapter {

    /**
     * Public so TocFragment.highlight can change it before redrawing.
     */
    public int selectedId = 0;

    public TocCursorAdapter( Context context, Cursor cursor, int selectedId ) {
        super( context, R.layout.toc_item, cursor);
        this.selectedId = selectedId;
    }

    @Override
    public final void bindView( View view, Context context, Cursor cursor ) {

        TextView itemTitle = (TextView) view.findViewById(R.id.item_title);

        // Column 0 is the row id and column 1 the display text, following the column order of
        // TocFragment.projection.
        if( cursor.getInt( 0 ) == this.selectedId ) {
            itemTitle.setTextColor( context.getResources().getColor( R.color.article_selected ) );
        } else {
            itemTitle.setTextColor( context.getResources().getColor( R.color.primary_text ) );
        }
        itemTitle.setText( cursor.getString( 1 ) );
    }
}
