/*
 * Runs when any search field gains or loses focus and decides the keyboard from all fields
 * together: it scans each child of the search fields layout for its text field, hides the keyboard
 * when none is focused and shows it otherwise.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;

final class SearchFocusListener implements View.OnFocusChangeListener {

	final SearchFragment fragment;

	SearchFocusListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		ViewGroup searchFields = (ViewGroup) fragment.getActivity()
				.findViewById(R.id.searchFieldsLayout);

		// When the layout is not found, the keyboard is left as it is.
		if (searchFields != null) {
			boolean anyFieldFocused = false;
			int i = 0;
			while (i < searchFields.getChildCount()) {
				// Each child is expected to hold a search_text view; otherwise the cast fails or
				// returns null.
				MultiAutoCompleteTextView textField = (MultiAutoCompleteTextView) searchFields
						.getChildAt(i).findViewById(R.id.search_text);
				i++;
				anyFieldFocused = anyFieldFocused || textField.isFocused();
			}

			if (!anyFieldFocused) {
				MainActivity.hideKeyboard(fragment.getActivity());
			} else {
				((MainActivity) fragment.getActivity()).showKeyboard(fragment
						.getView());
			}
		}
	}
};
