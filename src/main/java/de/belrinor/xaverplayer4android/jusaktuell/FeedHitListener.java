/*
 * Overrides the title and subtitle of the feed hit from the attributes, passing the current values
 * as defaults so a missing attribute leaves its value unchanged.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class FeedHitListener implements StartElementListener {

	final AppConfig config;

	FeedHitListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.search.hitlist.feedHit.title = AppConfig.readString(attrs, "title", config.search.hitlist.feedHit.title);
		config.search.hitlist.feedHit.subtitle = AppConfig.readString(attrs, "subtitle", config.search.hitlist.feedHit.subtitle);
	}

}
