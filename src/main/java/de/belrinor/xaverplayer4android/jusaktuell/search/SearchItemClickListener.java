/*
 * Starts a search as soon as the user picks an entry from a field's suggestion drop-down, whatever
 * its position or id.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {

	final SearchFragment fragment;

	SearchItemClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		fragment.performSearch();
	}
}
