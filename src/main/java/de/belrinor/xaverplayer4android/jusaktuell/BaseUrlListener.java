/*
 * Stores the baseURL attribute as the authentication URL text, then has UrlConfig.buildUrl build
 * the URL from that text, so the order matters.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class BaseUrlListener implements StartElementListener {

	final AppConfig config;

	BaseUrlListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.authentication.baseUrlConfig.urlText = attrs.getValue("baseURL");
		UrlConfig.buildUrl(config.authentication.baseUrlConfig);
	}

}
