/*
 * Fills the app identity block of a shared AppConfig from one element's attributes, and turns the
 * display name from a resource name into text through XaverApplication.getStringByName.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class AppInfoListener implements StartElementListener {

	final AppConfig config;
	final Context context;

	AppInfoListener(final AppConfig config, final Context context) {
		this.config = config;
		this.context = context;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.general.app.name = attrs.getValue("appName");
		config.general.app.display = XaverApplication.getStringByName(context, attrs.getValue("appNameDisplay"));
		config.general.app.secret = attrs.getValue("appSecret");
		// Long.valueOf throws NumberFormatException when appVersion is missing or not a whole
		// number.
		config.general.app.version = Long.valueOf(attrs.getValue("appVersion"));
	}

}
