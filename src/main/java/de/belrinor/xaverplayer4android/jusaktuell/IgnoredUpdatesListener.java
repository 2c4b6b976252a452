package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Matches an element whose attributes are not used.
 */
final class IgnoredUpdatesListener implements StartElementListener {

	/**
	 * Attributes on this element never change the config.
	 */
	@Override
	public final void start(final Attributes attributes) {
		// nothing is read from this element
	}

}
