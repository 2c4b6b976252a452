/*
 * Adds a File named by each element's name attribute to the statics object that is current at that
 * moment, which UpdatesStaticsListener may have replaced.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import java.io.File;

import org.xml.sax.Attributes;

final class FileListener implements StartElementListener {

	final AppConfig config;

	FileListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		final File item = new File(attrs.getValue("name"));
		config.updates.statics.files.add(item);
	}

}
