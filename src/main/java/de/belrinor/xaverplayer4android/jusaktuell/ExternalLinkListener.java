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
		// Each occurrence replaces the link; the id holds the resolved section title string.
		config.search.sections.externalLink = new OnlineSearchConfig(config);
		config.search.sections.externalLink.id = XaverApplication.getStringByName(context, attrs.getValue("sectionTitle"));
		config.search.sections.externalLink.title = XaverApplication.getStringByName(context, attrs.getValue("display"));
		config.search.sections.externalLink.link = attrs.getValue("url");
	}

}
