/*
 * Reads updateAllPossible from the UpdateConfig element. A missing attribute means true, and any
 * present value other than "yes" in any letter case, such as "true", means false.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class UpdateConfigListener implements StartElementListener {
    final AppConfig config;

    UpdateConfigListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.updateConfig.updateAllPossible = AppConfig.readBoolean(attributes, "updateAllPossible", true);
    }
}
