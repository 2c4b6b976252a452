package de.belrinor.xaverplayer4android.jusaktuell.search;

public final class FeedArticleHit extends ScoredItem {

	/**
	 * Stays null until the caller assigns it.
	 */
	public String guid;

	public FeedArticleHit() {
		// Every feed article hit starts with a score of 1, so ordering among hits falls back
		// to their text.
		super(1);
	}

}
