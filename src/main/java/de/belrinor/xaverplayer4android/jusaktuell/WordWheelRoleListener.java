/*
 * Adds a titled item, named by the name attribute, to the word wheel of the search field being
 * parsed.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class WordWheelRoleListener implements StartElementListener {

	@Override
	public final void start(final Attributes attrs) {
		AppConfig.currentSearchField.wordWheel.names.add(new TitledItem(attrs.getValue("name")));
	}

}
