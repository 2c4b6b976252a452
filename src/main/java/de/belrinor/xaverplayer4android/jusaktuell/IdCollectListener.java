/*
 * Appends each element's id attribute to the shared list; duplicates are kept, and a missing
 * attribute adds null.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class IdCollectListener implements StartElementListener {

	final ArrayList ids;

	IdCollectListener(final ArrayList ids) {
		this.ids = ids;
	}

	@Override
	public final void start(final Attributes attrs) {
		ids.add(attrs.getValue("id"));
	}

}
