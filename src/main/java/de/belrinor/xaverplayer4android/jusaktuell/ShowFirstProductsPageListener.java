package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ShowFirstProductsPageListener implements StartElementListener {
    final AppConfig config;

    ShowFirstProductsPageListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        // The presence of ShowFirstPageOfProducts alone sets showFirstPageOfProducts; its attributes are not
        // read.
        this.config.settings.gui.productOverview.showFirstPageOfProducts = true;
    }
}
