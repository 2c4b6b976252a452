/*
 * Adds a named query field, with weight 1 unless one is given, to the search field that
 * AppConfig.currentSearchField currently holds.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class QueryFieldsRoleListener implements StartElementListener {

	@Override
	public final void start(final Attributes attrs) {
		final TitledItem item = new TitledItem(attrs.getValue("name"));
		item.weight = AppConfig.readInt(attrs, "weight", 1);
		AppConfig.currentSearchField.queryFields.items.add(item);
	}

}
