package de.belrinor.xaverplayer4android.jusaktuell.search;

public final class WordSuggestion extends ScoredItem {

	public String text2;

	public WordSuggestion() {
		// Every word suggestion starts with a score of 1, so ordering among suggestions falls back
		// to their text.
		super(1);
	}

}
