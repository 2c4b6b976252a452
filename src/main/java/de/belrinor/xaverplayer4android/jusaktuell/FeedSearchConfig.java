package de.belrinor.xaverplayer4android.jusaktuell;

public final class FeedSearchConfig {

	public SearchFieldConfig searchField;
	public SplitConfig filter;

	/**
	 * Both are set later by the search link and search section elements.
	 */
	public FeedSearchConfig() {
		searchField = null;
		filter = null;
	}

}
