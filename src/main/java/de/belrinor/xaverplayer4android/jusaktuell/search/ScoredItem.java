/*
 * Orders items by descending score, then by text ascending; toString gives the text.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

public class ScoredItem implements Comparable {

	public double score;
	public String text = "";
	public String extra = null;

	public ScoredItem(double score) {
		this.score = score;
	}

	@Override
	public int compareTo(Object another) {
		ScoredItem other = (ScoredItem) another;
		// Comparing the other score to this one reverses the order, so 0.9 sorts before 0.4.
		int compare = Double.valueOf(other.score).compareTo(score);
		if (compare == 0) {
			return text.compareTo(other.text);
		} else {
			return compare;
		}
	}

	@Override
	public String toString() {
		return text;
	}

}
