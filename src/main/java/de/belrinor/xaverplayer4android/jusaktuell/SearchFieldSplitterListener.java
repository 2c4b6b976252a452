/*
 * Gives the search field being parsed a new SplitConfig that reads its own settings from the
 * element's attributes.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class SearchFieldSplitterListener implements StartElementListener {

	@Override
	public final void start(final Attributes attrs) {
		AppConfig.currentSearchField.termSplitter = new SplitConfig();
		AppConfig.currentSearchField.termSplitter.readAttributes(attrs);
	}

}
