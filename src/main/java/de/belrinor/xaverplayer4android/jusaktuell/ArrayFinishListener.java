/*
 * When its element closes, copies the collected rules into a NamedItem array and stores it as the
 * quick-search items of AppConfig.currentSearchField.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.EndElementListener;

import java.util.ArrayList;

final class ArrayFinishListener implements EndElementListener {

	final ArrayList rules;

	ArrayFinishListener(final ArrayList rules) {
		this.rules = rules;
	}

	@Override
	public final void end() {
		final NamedItem[] arr = new NamedItem[rules.size()];
		AppConfig.currentSearchField.quickSearch.items = (NamedItem[]) rules.toArray(arr);
	}

}
