/*
 * Turns the font selection button on whenever a ShowFontSelectionButton element appears; its
 * attributes are ignored, and nothing in this listener sets the flag back to false.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ShowFontSelectionListener implements StartElementListener {
    final AppConfig config;

    ShowFontSelectionListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.gui.showFontSelectionButton = true;
    }
}
