package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ShowFirstFeedsPageListener implements StartElementListener {
    final AppConfig config;

    ShowFirstFeedsPageListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        // The presence of ShowFirstPageOfFeeds alone sets showFirstPageOfFeeds; its attributes are not
        // read.
        this.config.settings.gui.productOverview.showFirstPageOfFeeds = true;
    }
}
