/*
 * Supplies the autocomplete dropdown with lexicon words matching the typed text. CursorAdapter
 * filtering calls runQueryOnBackgroundThread with the input, and the returned cursor drives
 * newView and bindView; convertToString puts the chosen word into the field.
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

public final class SuggestionAdapter extends CursorAdapter {

    /**
     * Aliasing the word as _id gives CursorAdapter its required _id column and makes column 0 the
     * word that every method reads.
     */
    private static final String[] SUGGEST_COLUMNS = { "word as _id" };
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final String resultLimit;
    private Cursor currentCursor;

    public SuggestionAdapter(Context context, SearchFieldConfig query) {
        super(context, null);
        layoutResId = R.layout.autocomplete_dropdown;
        inflater = LayoutInflater.from(context);
        // The sort limit of the query caps every lexicon lookup.
        resultLimit = String.valueOf(query.wordWheel.limit);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(0));
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        return cursor.getString(0);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(layoutResId, parent, false);
        view.setText(cursor.getString(0));
        return view;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence input) {
        // Null input becomes an empty string. The cursor is kept in currentCursor and handed back
        // for the adapter to display.
        String query = (input == null) ? "" : input.toString();
        currentCursor = Lexicon.queryWwLexicon(SUGGEST_COLUMNS, query, resultLimit);
        return currentCursor;
    }
}
