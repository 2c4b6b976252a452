package de.belrinor.xaverplayer4android.jusaktuell;

public final class SearchConfig {

	public SearchQuery searchField;
	public SplitConfig filter;

	/**
	 * Both are set later by the search link and search section elements.
	 */
	public SearchConfig() {
		searchField = null;
		filter = null;
	}

}
