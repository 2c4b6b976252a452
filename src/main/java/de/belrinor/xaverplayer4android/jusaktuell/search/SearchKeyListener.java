package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {

	final SearchFragment fragment;

	SearchKeyListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent ev) {
		// Only key down of Enter counts, so the search starts once per press, and
		// consuming the event keeps the newline out of the field.
		if ((ev.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			fragment.performSearch();
			return true;
		}
		return false;
	}
};
