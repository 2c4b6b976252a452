package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class DeleteFeedsListener implements StartElementListener {

	final AppConfig config;

	DeleteFeedsListener(final AppConfig config) {
		this.config = config;
	}

	/**
	 * A missing sql attribute passes null to SqlQuery, and a repeated element replaces the earlier
	 * query.
	 */
	@Override
	public final void start(final Attributes attrs) {
		// This element's sql is stored as the delete condition.
		config.settings.feeds.deleteFeeds = new SqlQuery(attrs.getValue("sql"));
	}

}
