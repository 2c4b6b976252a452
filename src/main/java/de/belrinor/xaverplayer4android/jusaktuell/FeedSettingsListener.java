/*
 * Reads the Feeds element's showFeedFilterHeader and deletable attributes into the feed settings.
 * Each is true only when its value is "yes" in any letter case, and false when the attribute is
 * missing.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class FeedSettingsListener implements StartElementListener {
    final AppConfig config;

    FeedSettingsListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.feeds.showFeedFilterHeader = AppConfig.readBoolean(attributes, "showFeedFilterHeader", false);
        this.config.settings.feeds.deletable = AppConfig.readBoolean(attributes, "deletable", false);
    }
}
