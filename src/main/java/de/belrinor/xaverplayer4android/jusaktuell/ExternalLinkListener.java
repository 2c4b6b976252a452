/*
 * Replaces the online search entry of the hit list with a new OnlineSearchConfig on each element,
 * so a later element overrides an earlier one.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ExternalLinkListener implements StartElementListener {

	final AppConfig config;
	final Context context;

	ExternalLinkListener(final AppConfig config, final Context context) {
		this.config = config;
		this.context = context;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.search.hitlist.onlineSearch = new OnlineSearchConfig(config);
		// sectionTitle and display are resource names turned into text by getStringByName; url is
		// stored as it is given.
		config.search.hitlist.onlineSearch.sectionTitle = XaverApplication.getStringByName(context, attrs.getValue("sectionTitle"));
		config.search.hitlist.onlineSearch.title = XaverApplication.getStringByName(context, attrs.getValue("display"));
		config.search.hitlist.onlineSearch.link = attrs.getValue("url");
	}

}
