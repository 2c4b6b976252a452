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
		// A missing attribute keeps the current title or subtitle.
		config.search.sections.sectionTitle.title = AppConfig.readString(attrs, "title", config.search.sections.sectionTitle.title);
		config.search.sections.sectionTitle.subtitle = AppConfig.readString(attrs, "subtitle", config.search.sections.sectionTitle.subtitle);
	}

}
