/*
 * Builds one StartPageEntry for each element and appends it, in document order, to
 * config.settings.startPage.entries.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class StartPageEntryListener implements StartElementListener {

	final Context context;
	final AppConfig config;

	StartPageEntryListener(final Context context, final AppConfig config) {
		this.context = context;
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		final StartPageEntry entry = new StartPageEntry();
		// type is lower-cased with the default "unknown"; target and label are resource names
		// turned into text.
		entry.type = AppConfig.readLowerCase(attrs, "type", "unknown");
		entry.target = XaverApplication.getStringByName(context, attrs.getValue("target"));
		entry.label = XaverApplication.getStringByName(context, attrs.getValue("label"));
		// sectionTitle gets an empty default before the lookup, whereas target and label pass the
		// raw value, which may be null.
		final String sectionTitleKey = AppConfig.readString(attrs, "sectionTitle", "");
		entry.sectionTitle = XaverApplication.getStringByName(context, sectionTitleKey);
		entry.isStartpageEntry = AppConfig.readBoolean(attrs, "isStartpageEntry", false);
		entry.showInToc = AppConfig.readBoolean(attrs, "showInTOC", true);
		config.settings.startPage.entries.add(entry);
	}

}
