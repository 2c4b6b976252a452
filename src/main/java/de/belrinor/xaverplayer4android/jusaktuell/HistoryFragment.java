/*
 * Shows the stored history as a two-line list of page title and date, backed by a cursor from
 * History. loadHistory rebuilds the adapter on each call and closes the previous cursor. For an
 * empty history it leaves the adapter null, so the empty text shows and the delete menu stays
 * hidden. Tapping a row opens that page through MainActivity. The delete action asks for
 * confirmation in a dialog whose delete button is a ClearHistoryListener, which calls back into
 * loadHistory.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import de.belrinor.xaverplayer4android.jusaktuell.data.History;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;

import java.text.DateFormat;

public class HistoryFragment extends ArticleListFragment {
	private static final String TAG = HistoryFragment.class.getSimpleName();
	/**
	 * These columns are bound to VIEW_IDS by position: pagetitle goes to main_text and date goes
	 * to sub_text.
	 */
	private static final String[] HISTORY_COLUMNS = { "pagetitle", "date" };
	private static final int[] VIEW_IDS = { R.id.main_text, R.id.sub_text };
	/**
	 * Set to true just before a history entry is opened; nothing in this class resets it.
	 */
	public boolean historyOpened = false;

	public final void loadHistory() {
		setListTitle(getString(R.string.navigation_history));
		setEmptyText(getString(R.string.no_history_available));
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.two_line_list_item,
				History.queryHistory(getActivity(), History.HISTORY_COLUMNS), HISTORY_COLUMNS, VIEW_IDS);
		// The cursor of the list being replaced is closed.
		if (getListAdapter() != null)
			((SimpleCursorAdapter)getListAdapter()).getCursor().close();
		// An empty cursor is closed at once and no adapter is set, so getListAdapter() returns
		// null for the menu check and the empty text is shown.
		if (adapter.getCount() == 0) {
			adapter.getCursor().close();
			setListAdapter(null);
		}
		else {
			// Dates are formatted with the default locale's FULL date style and SHORT time style.
			adapter.setViewBinder(new ArticleViewBinder(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)));
			setListAdapter(adapter);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is loaded before the options menu is enabled, so the menu is built against the
		// current adapter.
		loadHistory();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The delete-all item appears only when the list has at least one row.
		if (getListAdapter() != null && getListAdapter().getCount() > 0)
			inflater.inflate(R.menu.delete_history_complete, menu);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Object item = getListView().getItemAtPosition(position);
		if (item instanceof Cursor) {
			Cursor itemCursor = (Cursor)item;
			// Columns 1 and 2 are read as product id and page name. This depends on the column
			// order of History.HISTORY_COLUMNS, not on the two names in the local array.
			String productid = itemCursor.getString(1);
			String pagename = itemCursor.getString(2);
			new StringBuilder("Zeige Artikel aus Verlauf an, productId=").append(productid).append(", pageName=")
					.append(pagename);
			historyOpened = true;
			((MainActivity)getActivity()).openPageByName(productid, pagename);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_delete_history) {
			DialogButton cancel = new DialogButton(R.string.cancel, new DismissClickListener());
			// Delete clears the history through ClearHistoryListener; cancel only dismisses the
			// dialog.
			DialogButton clearPressed = new DialogButton(R.string.delete, new ClearHistoryListener(this));
			MessageDialogFragment dialog = new MessageDialogFragment(R.string.clear_history_complete, null, clearPressed, cancel, null, null, true);
			((MainActivity)getActivity()).showInfoDialog(dialog);
		}
		// The base class still receives every item, including the delete action, and its return
		// value is passed on.
		return super.onOptionsItemSelected(item);
	}
}
