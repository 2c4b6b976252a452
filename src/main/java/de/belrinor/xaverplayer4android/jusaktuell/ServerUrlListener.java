/*
 * Stores baseURL as the update server URL text, then builds the URL from it with
 * UrlConfig.buildUrl.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ServerUrlListener implements StartElementListener {

	final AppConfig config;

	ServerUrlListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.updates.urlConfig.urlText = attrs.getValue("baseURL");
		UrlConfig.buildUrl(config.updates.urlConfig);
	}

}
