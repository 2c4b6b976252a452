/*
 * Fills the push notification settings from the PushNotifications element. enabled is true only
 * for "yes" in any letter case and false when missing, while the product number string is copied
 * as is and stays null when absent.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class PushNotificationsListener implements StartElementListener {
    final AppConfig config;

    PushNotificationsListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.pushNotifications.enabled = AppConfig.readBoolean(attributes, "enabled", false);
        this.config.settings.pushNotifications.googlePlayServicesProductNumber = attributes.getValue("googlePlayServicesProductNumber");
    }
}
