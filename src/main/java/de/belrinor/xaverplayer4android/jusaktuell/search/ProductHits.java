package de.belrinor.xaverplayer4android.jusaktuell.search;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;

import java.util.ArrayList;
import java.util.List;

public final class ProductHits {

	/**
	 * Not final and may be replaced; toScoredItems reads it at call time.
	 */
	public List items;
	public final Product product;

	public ProductHits(Product product, List items) {
		this.product = product;
		this.items = items;
	}

	/**
	 * Returns a new list in the order of items; a null items list throws NullPointerException.
	 */
	public List toScoredItems() {
		List result = new ArrayList();
		for (Object item : items) {
			// Every item must be an IdScoredItem, or the cast throws ClassCastException.
			result.add((IdScoredItem) item);
		}
		return result;
	}

	/**
	 * Returns the first group whose product id equals productId, or null when none matches.
	 */
	public static ProductHits findByProductId(List groupList, String productId) {
		for (Object candidate : groupList) {
			ProductHits productHits = (ProductHits) candidate;
			// A group whose product id is null throws NullPointerException here.
			if (productHits.product.id.equals(productId)) {
				return productHits;
			}
		}
		return null;
	}

	/**
	 * Keeps the original order and returns a new list, which is empty when no group's product type
	 * equals kind.
	 */
	public static List filterByKind(List list, int kind) {
		List result = new ArrayList();
		for (Object value : list) {
			ProductHits productHits = (ProductHits) value;
			if (productHits.product.type == kind) {
				result.add(productHits);
			}
		}
		return result;
	}
}
