/*
 * Search screen: one autocomplete field per configured search field, with the entered terms
 * restored from and saved to preferences, and a background SearchTask guarded by an optional
 * timeout timer. onCreateView inflates the layout and sets the query columns, and
 * onActivityCreated then builds the fields, so fieldLayouts and fieldTexts stay parallel by index
 * with the configured search fields. The listeners attached here call back into performSearch,
 * cancelSearch and saveSearchTerms, which all walk those lists. onStart shows the keyboard for the
 * first field, and onStop hides it.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Suche
 */
public class SearchFragment extends Fragment {

	private static final String LOG_TAG = SearchFragment.class.getSimpleName();

	private static final String[] PAGE_COLUMNS = { "id as _id", "pagename",
			"pagetitle" };

	static final String[] ARTICLE_COLUMNS = { "guid as _id", "guid", "title",
			"content", "date" };

	static final String[] WORD_COLUMNS = { "id as _id", "word" };

	static final String[] INDEX_COLUMNS = { "postings", "word", "ief" };

	private View rootView;
	String lastQuery = null;
	/**
	 * Page columns plus those PageStore adds as required; set in onCreateView.
	 */
	String[] columns;
	List fieldLayouts = new ArrayList();
	List fieldTexts = new ArrayList();

	/**
	 * The first field, kept so onStart can show the keyboard for it again after the fragment
	 * returns.
	 */
	private MultiAutoCompleteTextView focusedField = null;

	/**
	 * Most recently started search; null until the first one, and the only task cancelSearch can
	 * reach.
	 */
	SearchTask searchTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search, container, false);
		((TextView) rootView.findViewById(R.id.section_title))
				.setText(R.string.navigation_search);

		this.rootView = rootView;

		columns = PageStore.addRequiredColumns(PAGE_COLUMNS);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stays null until onActivityCreated has built the fields.
		if (focusedField != null) {
			((MainActivity) getActivity()).showKeyboard(focusedField);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MainActivity.hideKeyboard(getActivity());
	}

	/** Start Suche */
	void performSearch() {
		// Suche stoppen
		cancelSearch();

		// Field i of the form is paired with search query i, so this list must hold at least as
		// many entries as there are fields; the entered text is stored in the query's enteredSearchTerm.
		List searchQueries = XaverApplication.getConfig().search.searchFields;
		boolean hasQuery = false;
		String queryString;
		// Loops by the size of fieldLayouts but reads fieldTexts; both lists are filled together,
		// so their sizes match.
		for (int i = 0; i < fieldLayouts.size(); i++) {
			MultiAutoCompleteTextView textField = (MultiAutoCompleteTextView) fieldTexts
					.get(i);
			queryString = textField.getText().toString();
			((SearchFieldConfig) searchQueries.get(i)).enteredSearchTerm = queryString;
			// One non-empty field is enough to start a search; for example, an empty first field
			// and "kauf" in the second still search.
			if (!TextUtils.isEmpty(queryString)) {
				hasQuery = true;
			}
		}

		// When every field is empty, nothing starts, though the previous search has already been
		// cancelled.
		if (hasQuery) {
			saveSearchTerms();
			MainActivity.hideKeyboard(getActivity());

			for (Object fieldText : fieldTexts) {
				MultiAutoCompleteTextView textField = (MultiAutoCompleteTextView) fieldText;
				textField.dismissDropDown();
			}

			// Suche starten
			searchTask = new SearchTask(this);
			// The thread pool lets the search run beside the timer, which uses execute() and thus
			// the default serial executor; on one serial executor the timer would wait for the
			// search to end.
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);

			// Timer für Timeout der Suche
			int timeOutSeconds = XaverApplication.getConfig().search.timeout;
			// A timeout of zero or less means no timer, so the search may run without limit.
			if (timeOutSeconds > 0) {
				new SearchCancelTimer(this, searchTask, timeOutSeconds)
						.execute(new Void[0]);
			}
		}

	}

	final void cancelSearch() {
		if (searchTask != null) {
			// Passing true lets the running search thread be interrupted.
			searchTask.cancel(true);
		}
	}

	/** Shows the given message text below the search fields. */
	void showSearchMessage(int messageId) {
		TextView message = (TextView) getActivity()
				.findViewById(R.id.search_message);
		message.setText(messageId);
		message.setVisibility(View.VISIBLE);
	}

	void hideSearchMessage() {
		getActivity().findViewById(R.id.search_message)
				.setVisibility(View.GONE);
	}

	/**
	 * Writes one key per field index, such as searchfield.0.enteredSearchTerm, with commit()
	 * storing each value synchronously.
	 */
	final void saveSearchTerms() {
		for (int i = 0; i < fieldLayouts.size(); i++) {
			MultiAutoCompleteTextView textField = (MultiAutoCompleteTextView) fieldTexts
					.get(i);
			String term = textField.getText().toString();
			XaverApplication.prefs
					.edit()
					.putString(
							String.format("searchfield.%d.enteredSearchTerm", i),
							term).commit();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing preference yields null, which leaves the field's text empty below.
		final List searchQueries = XaverApplication.getConfig().search.searchFields;
		int index = 0;
		for (Object queryItem : searchQueries) {
			SearchFieldConfig query = (SearchFieldConfig) queryItem;
			String fieldTerm = XaverApplication.prefs.getString(
					String.format("searchfield.%d.enteredSearchTerm", index),
					null);
			query.enteredSearchTerm = fieldTerm;
			index++;
		}

		ViewGroup searchFields = (ViewGroup) rootView
				.findViewById(R.id.searchFieldsLayout);

		// A recreated view gets new fields, so the lists hold only those of the current view.
		fieldLayouts.clear();
		fieldTexts.clear();
		int i = 0;
		for (Object queryItem : searchQueries) {
			SearchFieldConfig searchQuery = (SearchFieldConfig) queryItem;

			// The counter is incremented first, so the first field has i equal to 1.
			i++;
			View searchFieldLayout = getActivity()
					.getLayoutInflater().inflate(R.layout.searchfieldlayout,
							null);
			// The field is final because the clear button's listener keeps a reference to it.
			final MultiAutoCompleteTextView textField = (MultiAutoCompleteTextView) searchFieldLayout
					.findViewById(R.id.search_text);

			TextInputLayout floatingLabel = (TextInputLayout) searchFieldLayout
					.findViewById(R.id.searchfield_floating_label);
			floatingLabel.setHint(searchQuery.placeholder);

			// multiTextField
			textField
					.setTokenizer(new TermTokenizer(searchQuery.termSplitter,
							TermTokenizer.termChars));
			textField.setOnFocusChangeListener(new SearchFocusListener(this));
			textField.setOnKeyListener(new SearchKeyListener(this));
			textField.setOnItemClickListener(new SearchItemClickListener(this));
			// raise the threshold while restoring the text so no suggestions pop up
			int threshold = textField.getThreshold();
			textField.setThreshold(1000);
			textField.setText(searchQuery.enteredSearchTerm);
			textField.setThreshold(threshold);

			// Only the first field gets a SuggestionAdapter; every later field gets an
			// AutoCompleteAdapter.
			boolean first = i == 1;
			if (first) {
				textField.setAdapter(new SuggestionAdapter(
						getActivity(), searchQuery));
				textField.requestFocus();
				focusedField = textField;
				// Puts the cursor after the restored text.
				textField.setSelection(textField.getText().length());
			} else {
				textField.setAdapter(new AutoCompleteAdapter(
						getActivity(), searchQuery));
			}
			fieldTexts.add(textField);

			// clear button
			TextView clearButton = (TextView) searchFieldLayout
					.findViewById(R.id.clear_button);
			clearButton.setOnClickListener(new ClearButtonListener(this,
					textField));

			// Added to the screen and to fieldLayouts together, so indexes match fieldTexts and
			// the configured search fields.
			searchFields.addView(searchFieldLayout);
			fieldLayouts.add(searchFieldLayout);
		}

	}

}
