/*
 * Reads the template settings. The two file names are read only when enabled is true, so a
 * disabled template keeps whatever names it already had, each defaulting to empty.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class KioskListener implements StartElementListener {

	final AppConfig config;

	KioskListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.settings.template.enabled = AppConfig.readBoolean(attrs, "enabled", false);
		if (config.settings.template.enabled) {
			config.settings.template.templateFilename = AppConfig.readString(attrs, "templateFilename", "");
			config.settings.template.buildFilename = AppConfig.readString(attrs, "buildFilename", "");
		}
	}

}
