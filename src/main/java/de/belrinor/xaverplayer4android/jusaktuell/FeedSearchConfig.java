package de.belrinor.xaverplayer4android.jusaktuell;

public final class FeedSearchConfig {

	/**
	 * Both stay null until set, so readers have to check for null first.
	 */
	public SearchFieldConfig searchField;
	public SplitConfig termSplitter;

	/**
	 * Both are set later by the FeedSearch element and its TermSplitter.
	 */
	public FeedSearchConfig() {
		searchField = null;
		termSplitter = null;
	}

}
