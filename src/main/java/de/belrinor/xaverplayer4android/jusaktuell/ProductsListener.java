/*
 * Reads whether products are deletable from the Products element. Unlike the feed setting, a
 * missing attribute means true, while any present value other than "yes" means false.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ProductsListener implements StartElementListener {
    final AppConfig config;

    ProductsListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attributes) {
        this.config.settings.products.deletable = AppConfig.readBoolean(attributes, "deletable", true);
    }
}
