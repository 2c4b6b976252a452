/*
 * Overrides the title and subtitle of the product hit from the attributes, passing the current
 * values as defaults so a missing attribute leaves its value unchanged.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ProductHitListener implements StartElementListener {

	final AppConfig config;

	ProductHitListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.search.hitlist.productHit.title = AppConfig.readString(attrs, "title", config.search.hitlist.productHit.title);
		config.search.hitlist.productHit.subtitle = AppConfig.readString(attrs, "subtitle", config.search.hitlist.productHit.subtitle);
	}

}
