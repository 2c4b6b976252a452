/*
 * Links the feed search to the search field whose id matches searchFieldId, ignoring case; an
 * empty or missing id, or no match, leaves the link as it was.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;
import android.text.TextUtils;

import java.util.List;

import org.xml.sax.Attributes;

final class SearchFieldLinkListener implements StartElementListener {

	final AppConfig config;

	SearchFieldLinkListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		final String id = attrs.getValue(("searchFieldId"));
		if (!TextUtils.isEmpty(id)) {
			// The loop goes on after a match, so when ids repeat, the last matching field wins.
			for (final SearchFieldConfig field : (List<SearchFieldConfig>) config.search.searchFields) {
				if (!TextUtils.isEmpty(field.id) && field.id.equalsIgnoreCase(id)) {
					config.search.feedSearch.searchField = field;
				}
			}
		}
	}

}
