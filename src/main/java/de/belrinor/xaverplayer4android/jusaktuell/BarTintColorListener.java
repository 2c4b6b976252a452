/*
 * Turns the R, G and B attributes of the BarTintColor element into one packed opaque color for the
 * GUI settings. A missing or non-numeric channel becomes 0, so an element with no attributes gives
 * black.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.graphics.Color;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class BarTintColorListener implements StartElementListener {
    final AppConfig config;

    BarTintColorListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        int red = AppConfig.readInt(attributes, "R", 0).intValue();
        int green = AppConfig.readInt(attributes, "G", 0).intValue();
        int blue = AppConfig.readInt(attributes, "B", 0).intValue();
        this.config.settings.gui.color = Color.rgb(red, green, blue);
    }
}
