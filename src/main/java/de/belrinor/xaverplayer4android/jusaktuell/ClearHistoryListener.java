/*
 * Dialog click handler that wipes the stored history, reloads the fragment's list and invalidates
 * the options menu, so the delete-all item goes away once the list is empty.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.DialogInterface;

import de.belrinor.xaverplayer4android.jusaktuell.data.History;

final class ClearHistoryListener implements DialogInterface.OnClickListener {
	final HistoryFragment fragment;

	ClearHistoryListener(HistoryFragment source) {
		fragment = source;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		History.clearHistory(fragment.getActivity());
		fragment.loadHistory();
		// This must come after loadHistory, because the rebuilt menu checks the new adapter's row
		// count to decide whether to show the delete item.
		fragment.getActivity().invalidateOptionsMenu();
	}
}
