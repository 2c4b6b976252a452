/*
 * Empties the shared list when its element starts, so the items that other listeners collect start
 * fresh for each such element.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class ClearListListener implements StartElementListener {

	final ArrayList items;

	ClearListListener(final ArrayList items) {
		this.items = items;
	}

	@Override
	public final void start(final Attributes attrs) {
		items.clear();
	}

}
