/*
 * Reads the UserStatistics element's HTTP method and its installed-products flag into the user
 * statistics settings held by the shared AppConfig.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;
import android.text.TextUtils;

import org.xml.sax.Attributes;

final class UserStatisticsListener implements StartElementListener {
    final AppConfig config;

    UserStatisticsListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        String value = attributes.getValue("httpMethod");
        // A missing or empty httpMethod leaves the existing method unchanged; otherwise the value
        // is upper-cased, so "post" becomes "POST".
        if (!TextUtils.isEmpty(value)) {
            this.config.userStatistics.method = value.toUpperCase();
        }
        // sendInstalledProducts is filled from the sendInstalledProducts attribute and is false when it
        // is missing.
        this.config.userStatistics.sendInstalledProducts = AppConfig.readBoolean(attributes, "sendInstalledProducts", false);
    }
}
