/*
 * Starts a new search field for each element and makes it AppConfig.currentSearchField, which the
 * listeners for nested limits, roles and splitters then fill. It is also appended to
 * config.search.searchFields in document order.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class SearchFieldListener implements StartElementListener {

	final Context context;
	final AppConfig config;

	SearchFieldListener(final Context context, final AppConfig config) {
		this.context = context;
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		AppConfig.currentSearchField = new SearchFieldConfig();
		AppConfig.currentSearchField.id = attrs.getValue("id");
		// label, groupLabel and placeholder are resource names that getStringByName turns into
		// text.
		AppConfig.currentSearchField.label = XaverApplication.getStringByName(context, attrs.getValue("label"));
		AppConfig.currentSearchField.groupLabel = XaverApplication.getStringByName(context, attrs.getValue("groupLabel"));
		AppConfig.currentSearchField.placeholder = XaverApplication.getStringByName(context, attrs.getValue("placeholder"));
		AppConfig.currentSearchField.useForHighlighting = AppConfig.readBoolean(attrs, "useForHighlightning", false);
		config.search.searchFields.add(AppConfig.currentSearchField);
		// The lookup mode is lower-cased with the default "none", and the operator upper-cased
		// with the default SearchFieldConfig.OR_OPERATOR, so attribute case does not matter.
		AppConfig.currentSearchField.patterns.matchMode = AppConfig.readLowerCase(attrs, "termLookup", "none");
		AppConfig.currentSearchField.operator = AppConfig.readUpperCase(attrs, "termOperator", SearchFieldConfig.OR_OPERATOR);
	}

}
