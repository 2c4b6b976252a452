/*
 * Applies the ProductOverview element's attributes to the GUI's product overview options, which
 * are reached through the shared AppConfig.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ProductOverviewListener implements StartElementListener {
    final AppConfig config;

    ProductOverviewListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        ProductOverviewConfig options = this.config.settings.gui.productOverview;
        // showOnlyInstalledProducts is false when the attribute is absent.
        options.showOnlyInstalledProducts = AppConfig.readBoolean(attributes, "showOnlyInstalledProducts", false);
        // orderBy replaces the order only when the attribute is present, so a missing attribute
        // keeps the order the ProductOverviewConfig already held.
        if (attributes.getValue("orderBy") != null) {
            options.order = attributes.getValue("orderBy");
        }
    }
}
