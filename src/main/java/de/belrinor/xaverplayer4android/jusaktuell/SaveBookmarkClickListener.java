/*
 * Saves the edited note text when the dialog's save button is pressed, then reloads the bookmark
 * list.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;

final class SaveBookmarkClickListener implements DialogInterface.OnClickListener {

	final BookmarksFragment fragment;
	final int position;
	final EditText input;

	SaveBookmarkClickListener(final BookmarksFragment fragment, final int position, final EditText input) {
		this.fragment = fragment;
		this.position = position;
		this.input = input;
	}

	@Override
	public final void onClick(final DialogInterface dialogInt, final int which) {
		// Reads the row id at save time from the stored list position, so the row at that position
		// must still be the one that was edited.
		final Cursor cursor = (Cursor) fragment.getListAdapter().getItem(position);
		final long id = cursor.getLong(0);
		NoteStore.updateNoteText(fragment.getActivity(), id, input.getText().toString());
		fragment.reloadBookmarks();
	}

}
