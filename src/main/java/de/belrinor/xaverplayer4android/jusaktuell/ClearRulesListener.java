/*
 * Empties the shared rules list when its element starts, so each element of this kind collects its
 * rules from scratch.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class ClearRulesListener implements StartElementListener {

	final ArrayList items;

	ClearRulesListener(final ArrayList items) {
		this.items = items;
	}

	@Override
	public final void start(final Attributes attrs) {
		items.clear();
	}

}
