/*
 * Shows the notes from NoteStore as a two-line list of page title and note, and lets the user
 * open, edit or delete each one. reloadBookmarks runs a fresh query and swaps the adapter; it is
 * called on creation, after a delete, and from SaveBookmarkClickListener after an edit. The menu
 * actions find a note's row through its list position in the adapter's cursor.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;

public class BookmarksFragment extends ArticleListFragment {

	private static final String TAG = BookmarksFragment.class.getSimpleName();
	/**
	 * Cursor columns mapped, in order, onto the two text views in VIEW_IDS.
	 */
	private static final String[] COLUMNS = new String[] { "pagetitle", "note" };
	private static final int[] VIEW_IDS = new int[] { R.id.main_text, R.id.sub_text };

	/**
	 * The titles are set first, so the empty text is ready whenever the adapter ends up null.
	 */
	public final void reloadBookmarks() {
		setListTitle(getString(R.string.bookmarks));
		setEmptyText(getString(R.string.no_bookmarks_available));
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.two_line_list_item, NoteStore.queryNotes(getActivity(),
				NoteStore.COLUMNS), COLUMNS, VIEW_IDS);
		// The cursor of the list being replaced is closed.
		if (getListAdapter() != null) {
			((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		}
		// An empty result closes its cursor at once, because a null adapter leaves no cursor for
		// the next reload to close.
		if (adapter.getCount() == 0) {
			adapter.getCursor().close();
			setListAdapter(null);
		} else {
			setListAdapter(adapter);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reloadBookmarks();
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		// Edit opens a dialog that shows the current note text with the caret at its end, allows
		// several lines and caps the text at 200 characters.
		if (item.getItemId() == R.id.edit_bookmark) {
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_bookmark, null);
			final EditText input = (EditText) view.findViewById(R.id.bookmark);
			final Cursor cursor = (Cursor) getListAdapter().getItem(position);
			// Column 4 of NoteStore.COLUMNS holds the note text; the save listener gets only the
			// position and reads the id again when the user saves.
			final String text = cursor.getString(4);
			input.setText(text);
			input.setSelection(text.length());
			input.setSingleLine(false);
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
			final DialogButton saveButton = new DialogButton(R.string.bookmark_button_save, new SaveBookmarkClickListener(this, position, input));
			final DialogButton cancelButton = new DialogButton(R.string.cancel, new CancelClickListener(this));
			final EditBookmarkDialog dialog = new EditBookmarkDialog(this, saveButton, cancelButton, view);
			((MainActivity) getActivity()).showInfoDialog(dialog);
		} else if (item.getItemId() == R.id.delete_bookmark) {
			final Cursor cursor = (Cursor) getListAdapter().getItem(position);
			// Column 0 is the row id that deleteNote needs.
			final long id = cursor.getLong(0);
			NoteStore.deleteNote(getActivity(), id);
			Toast.makeText(getActivity(), R.string.bookmark_deleted, Toast.LENGTH_LONG).show();
			// Reloads so the deleted row disappears, and invalidates the options menu so it is
			// built again.
			reloadBookmarks();
			getActivity().invalidateOptionsMenu();
		}
		// Returns true for every item, so any other item is also reported as handled.
		return true;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.edit_bookmark_menu, menu);
	}

	@Override
	public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		super.onListItemClick(listView, view, position, id);
		final Object item = getListView().getItemAtPosition(position);
		// Only cursor rows open a page; column 1 holds the product id and column 2 the page name.
		if (item instanceof Cursor) {
			final Cursor selected = (Cursor) item;
			final String productId = selected.getString(1);
			final String pageName = selected.getString(2);
			new StringBuilder("Zeige Content aus Bookmarks an, productId=").append(productId).append(", pageName=").append(pageName);
			((MainActivity) getActivity()).openPageByName(productId, pageName);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers the list for long-press menus each time the fragment starts.
		registerForContextMenu(getListView());
	}

}
