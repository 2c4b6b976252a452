/*
 * Reads the General element's attributes into the general config. The two booleans are true only
 * for "yes" and false when absent. The two string attributes are copied raw and stay null when
 * absent, because no readString default is applied.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class GeneralListener implements StartElementListener {
    final AppConfig config;

    GeneralListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.general.isSingleProductApp = AppConfig.readBoolean(attributes, "isSingleProductApp", false);
        this.config.general.checked = AppConfig.readBoolean(attributes, "licenseCheckEnabled", false);
        this.config.general.version = attributes.getValue("googlePlayLicenseKey");
        this.config.general.useConfigForDebugging = attributes.getValue("useConfigForDebugging");
    }
}
