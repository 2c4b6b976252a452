/*
 * Content page backed by a local HTML file named after the guid. The page is shown through a file
 * URL, so load does nothing here.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.Context;

import de.belrinor.xaverplayer4android.jusaktuell.StartPageEntry;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.File;

public class FileContentLoader extends ContentPage {

	public FileContentLoader(final ContentInfo info) {
		super(info);
	}

	/**
	 * Title lookup appends .html if needed and prefers a matching start-page entry's label.
	 * Otherwise it uses the capitalized file name: docs/help becomes docs/help.html, then
	 * docs/help, then Help.
	 */
	public static String resolveTitle(final String guid) {
		String title;

		/* Must always end with html */
		final String page;
		if (!guid.endsWith(".html")) {
			page = guid + ".html";
		} else {
			page = guid;
		}

		final StartPageEntry entry = XaverApplication.getConfig().settings.startPage.findByName(page);
		if (entry != null) {
			title = entry.label;
		} else {
			// Every occurrence of .html is removed, not only the suffix, before the last path
			// segment is taken.
			final File file = new File(page.replace(".html", ""));
			title = file.getName();
			title = title.substring(0, 1).toUpperCase() + title.substring(1);
		}
		return title;
	}

	public final String fileName() {
		/* Must always end with html */
		final String guid = info.guid;
		if (!guid.endsWith(".html")) {
			return guid + ".html";
		}
		return guid;
	}

	@Override
	public final String getUrl() {
		// The guid is resolved to a localized file, and the anchor is appended as a URL fragment
		// when one is set, e.g. page.html#top.
		String url = "file://" + XaverApplication.resolveLocalizedFile(fileName()).getAbsolutePath();
		if (info.anchor != null) {
			url += "#" + info.anchor;
		}
		return url;
	}

	@Override
	protected final void load(final Context context) {
	}

}
