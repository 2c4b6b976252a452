/*
 * Replaces the update statics config with a new one for each element and stores its baseURL;
 * FileListener then adds files to this new object.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class UpdatesStaticsListener implements StartElementListener {

	final AppConfig config;

	UpdatesStaticsListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.updates.statics = new UpdatesStaticsConfig();
		config.updates.statics.baseUrl = attrs.getValue("baseURL");
	}

}
