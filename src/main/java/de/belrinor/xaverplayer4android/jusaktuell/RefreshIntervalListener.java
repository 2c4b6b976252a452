/*
 * Sets the pause between feed refreshes in seconds, 3600 (one hour) when the attribute is missing.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class RefreshIntervalListener implements StartElementListener {

	final AppConfig config;

	RefreshIntervalListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		final int defaultSeconds = 3600;
		config.settings.feeds.refreshPause.seconds = AppConfig.readInt(attrs, "seconds", defaultSeconds);
	}

}
