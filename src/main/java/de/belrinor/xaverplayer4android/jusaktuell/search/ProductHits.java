package de.belrinor.xaverplayer4android.jusaktuell.search;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;

import java.util.ArrayList;
import java.util.List;

public final class ProductHits {

	public List items;
	public final Product entry;

	public ProductHits(Product entry, List items) {
		this.entry = entry;
		this.items = items;
	}

	public List toScoredItems() {
		List result = new ArrayList();
		for (Object item : items) {
			// Every item must be an IdScoredItem, or the cast throws ClassCastException.
			result.add((IdScoredItem) item);
		}
		return result;
	}

	/**
	 * Returns the first group whose entry id equals the name, or null when none matches; the name
	 * is compared to the id, not a title.
	 */
	public static ProductHits findByName(List sqgEntries, String name) {
		for (Object sqgEntrie : sqgEntries) {
			ProductHits sqgEntry = (ProductHits) sqgEntrie;
			if (sqgEntry.entry.id.equals(name)) {
				return sqgEntry;
			}
		}
		return null;
	}

	/**
	 * Keeps the original order and returns a new list, which is empty when no group's entry type
	 * equals kind.
	 */
	public static List filterByKind(List list, int kind) {
		List result = new ArrayList();
		for (Object value : list) {
			ProductHits entry = (ProductHits) value;
			if (entry.entry.type == kind) {
				result.add(entry);
			}
		}
		return result;
	}
}
