/*
 * Adds a numeric id and a title to a scored item; the static helpers walk raw lists whose entries
 * must all be IdScoredItem, or the cast throws.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import java.util.ArrayList;
import java.util.List;

public final class IdScoredItem extends ScoredItem {

	public long id;
	public String title;

	public IdScoredItem(long id, double score) {
		super(score);
		this.id = id;
	}

	/**
	 * Ids come back in list order, boxed as Long.
	 */
	public static List getIds(List searchResult) {
		List result = new ArrayList();
		for (Object resultItem : searchResult) {
			IdScoredItem pageHit = (IdScoredItem) resultItem;
			result.add(pageHit.id);
		}
		return result;
	}

	/**
	 * Linear scan; the first entry with a matching id wins, null when none does.
	 */
	public static IdScoredItem findById(List list, long id) {
		for (Object entry : list) {
			IdScoredItem searchEntry = (IdScoredItem) entry;
			if (searchEntry.id == id) {
				return searchEntry;
			}
		}
		return null;
	}
}
