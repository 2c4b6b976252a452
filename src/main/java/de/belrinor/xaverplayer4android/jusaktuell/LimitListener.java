/*
 * Sets the word wheel limit of the search field being parsed, 3 when the attribute is missing.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class LimitListener implements StartElementListener {

	@Override
	public final void start(final Attributes attrs) {
		AppConfig.currentSearchField.wordWheel.limit = AppConfig.readInt(attrs, "limit", 3);
	}

}
