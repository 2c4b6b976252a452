/*
 * Sets the small font size from the size attribute, using 100 when the attribute is missing. A
 * non-numeric size is not caught as in AppConfig.readInt; Integer.parseInt throws
 * NumberFormatException.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class SmallFontListener implements StartElementListener {
    final AppConfig config;

    SmallFontListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.fontSize.small.size = Integer.parseInt(attributes.getValue("size") != null ? attributes.getValue("size") : "100");
    }
}
