/*
 * Sets the normal font size from the size attribute, using 100 when the attribute is missing. A
 * non-numeric size is not caught as in AppConfig.readInt; Integer.parseInt throws
 * NumberFormatException.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class NormalFontListener implements StartElementListener {
    final AppConfig config;

    NormalFontListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.fontSize.normal.size = Integer.parseInt(attributes.getValue("size") != null ? attributes.getValue("size") : "100");
    }
}
