/*
 * Provides autocomplete suggestions from the lexicon for one search field. The adapter starts with
 * no cursor. When the user types, the filter calls runQueryOnBackgroundThread, and the cursor it
 * returns becomes the adapter's data. Each row and each accepted suggestion uses the string in
 * cursor column 0.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;

public final class AutoCompleteAdapter extends CursorAdapter {

    private SearchFieldConfig searchQuery;
    private Cursor lastCursor;
    private final LayoutInflater inflater;
    /**
     * The layout's root view must be a TextView, because newView and bindView cast it to one.
     */
    private final int itemLayout = R.layout.autocomplete_dropdown;

    public AutoCompleteAdapter(Context context, SearchFieldConfig searchQuery) {
        super(context, null);
        this.searchQuery = searchQuery;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Recycled rows arrive here, so the text is set again for each cursor position.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(0));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final TextView view = (TextView) inflater.inflate(itemLayout, parent, false);
        view.setText(cursor.getString(0));
        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint, such as a filter with no text, is searched as an empty string.
        String query = constraint == null ? "" : constraint.toString();
        // CursorAdapter needs a column named _id, and aliasing word to that name satisfies it.
        lastCursor = Lexicon.searchLexicon(searchQuery, "word as _id", query);
        return lastCursor;
    }
}
