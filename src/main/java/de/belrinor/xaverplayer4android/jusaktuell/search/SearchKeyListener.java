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
		// Action 0 is key down and code 66 is Enter, so the search starts once per press, and
		// consuming the event keeps the newline out of the field.
		if ((ev.getAction() == 0) && (keyCode == 66)) {
			fragment.performSearch();
			return true;
		}
		return false;
	}
};
