/*
 * Copies the version attribute of the XaverPlayerConfig root element into AppConfig.version,
 * leaving it null when the attribute is absent.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class VersionListener implements StartElementListener {
    final AppConfig config;

    VersionListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.version = attributes.getValue("version");
    }
}
