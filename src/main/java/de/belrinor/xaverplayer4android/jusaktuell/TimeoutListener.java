/*
 * Sets the search timeout in seconds from timeoutSeconds, 0 when the attribute is missing.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class TimeoutListener implements StartElementListener {

	final AppConfig config;

	TimeoutListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		final int defaultSeconds = 0;
		config.search.timeout = AppConfig.readInt(attrs, "timeoutSeconds", defaultSeconds);
	}

}
