/*
 * Handles a tap on a field's clear button: it cancels any running search, empties that field,
 * stores the terms again, then focuses the field and shows the keyboard for it.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;

final class ClearButtonListener implements View.OnClickListener {

	final SearchFragment fragment;
	final MultiAutoCompleteTextView textField;

	ClearButtonListener(SearchFragment fragment,
			MultiAutoCompleteTextView textField) {
		this.fragment = fragment;
		this.textField = textField;
	}

	@Override
	public final void onClick(View view) {
		fragment.cancelSearch();
		textField.setText("");
		// Saving after clearing makes this field's stored term empty.
		fragment.saveSearchTerms();
		textField.requestFocus();
		((MainActivity) fragment.getActivity()).showKeyboard(textField);
	}
};
