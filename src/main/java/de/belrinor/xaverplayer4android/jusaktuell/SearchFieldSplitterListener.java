package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class SearchFieldSplitterListener implements StartElementListener {

	@Override
	public final void start(final Attributes attrs) {
		// Applies to the most recent search field, which must already exist.
		AppConfig.instance.termSplitter = new SplitConfig();
		AppConfig.instance.termSplitter.readAttributes(attrs);
	}

}
