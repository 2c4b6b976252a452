/*
 * Gives the feed search a new SplitConfig on each element and lets it read its own settings from
 * the attributes, replacing any earlier splitter.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class FeedSearchSplitterListener implements StartElementListener {

	final AppConfig config;

	FeedSearchSplitterListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.search.feedSearch.termSplitter = new SplitConfig();
		config.search.feedSearch.termSplitter.readAttributes(attrs);
	}

}
