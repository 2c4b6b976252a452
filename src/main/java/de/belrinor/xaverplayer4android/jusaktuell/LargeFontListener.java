package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Sets the large font size from the size attribute, defaulting to 100.
 */
final class LargeFontListener implements StartElementListener {

	final AppConfig config;

	LargeFontListener(final AppConfig config) {
		this.config = config;
	}

	/**
	 * A value such as "120" is stored as 120, with no range check.
	 */
	@Override
	public final void start(final Attributes attrs) {
		// A value that is not a number throws NumberFormatException.
		config.settings.fontSize.large.size = Integer.parseInt(AppConfig.readString(attrs, "size", "100"));
	}

}
