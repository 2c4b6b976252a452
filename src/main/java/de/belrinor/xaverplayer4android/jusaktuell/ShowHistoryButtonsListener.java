/*
 * Turns the history buttons on whenever a ShowHistoryButtons element appears; attributes are
 * ignored, and this listener never resets the flag.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ShowHistoryButtonsListener implements StartElementListener {
    final AppConfig config;

    ShowHistoryButtonsListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.gui.showHistoryButtons = true;
    }
}
