/*
 * Holds one row of the products table as public fields and adds helpers that decide whether a
 * product is feed-based, installed or expired, and where its icon and HTML files live. A product
 * counts as feed-based whenever feedUrl is non-empty, and several helpers use that test.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class Product {

	public static final String TAG = Product.class.getSimpleName();
	
	public static final String[] COLUMNS = new String[] { "id", "display",
        "currversion", "currversiondisplay", "validto",
        "eraseon", "feedurl", "iconurl", "type",
        "_id",
        "subdisplay", "position", "descriptionlink",
        "category", "categorysort", "classification" };

	public static final String[] SHORT_COLUMNS = new String[] { "_id",
        "_display" };

	public String id;
	public String display;
	public String subdisplay;
	public int currVersion;
	public String currVersionDisplay;
	public long validTo;
	public long eraseOn;
	public String feedUrl;
	public String iconUrl;
	public int type;
	/**
	 * The constructor does not set this, so it stays 0 unless it is assigned directly.
	 */
	public int extraFlags = 0;
	public int position;
	public String descriptionLink;
	public String category;
	public int categorySort;
	public String classification;
	
	public Product() {
	}

	public Product(String id, String display, String subdisplay,
	        int currVersion, String currVersionDisplay, long validTo,
	        long eraseOn, String feedUrl, String iconUrl, int type, int position, String descriptionLink, String category, int categorySort, String classification) {
		this.id = id;
		this.display = display; 
		this.subdisplay = subdisplay;
		this.currVersion = currVersion;
		this.currVersionDisplay = currVersionDisplay;
		this.validTo = validTo;
		this.eraseOn = eraseOn;
		this.feedUrl = feedUrl;
		this.iconUrl = iconUrl;
		this.position = position;
		this.descriptionLink = descriptionLink;
		this.category = category;
		this.categorySort = categorySort;
		this.classification = classification;
		
		// Type -1 means the type should be derived: 0 with a feed URL, 1 without one. This works
		// only because feedUrl is assigned above.
		if (type == -1) {
			type = hasFeedUrl() ? 0 : 1;
		}
		this.type = type;
	}
	
	public static void setViewText(TextView view, String text) {
		view.setText(text);
	}
	
	/**
	 * A validTo of 0 means the product never expires. Otherwise it is a millisecond timestamp
	 * compared with the current time.
	 */
	public static boolean isNotExpired(long validTo) {
		return validTo == 0L || validTo > new Date().getTime();
	}

	public final boolean hasFeedUrl() {
		return !TextUtils.isEmpty(feedUrl);
	}

	/**
	 * Feed products always count as installed. Page products count as installed with a non-zero
	 * version or, failing that, with an existing pages table, which is checked by a database
	 * query.
	 */
	public final boolean isInstalled() {
		return hasFeedUrl() || currVersion != 0 || PageStore.hasPagesTable(id);
	}
	
	/**
	 * Takes the last path segment of the URL, so a URL whose path is /icons/law.png gives
	 * "law.png". An unparsable string is used whole as the name, and a null URL gives null.
	 */
	public final String getIconFileName() {
		String result = null;
		if (iconUrl == null) {
			result = null;
		} else {
			try {
				URL url = new URL(iconUrl);
				result = new File(url.getFile()).getName();
	        } catch (MalformedURLException e) {
	        	Log.w(TAG, "Konnte Icon-URL nicht parsen, iconUrl=" + iconUrl);
	        	result = iconUrl;
	        }
		}
        return result;
    }

	public final File getHtmlFile() {
	    return new File(XaverApplication.staticDir, id + ".html");
	}

	public final File getIconFile() {
		// Returns null for a null or empty iconUrl.
		return TextUtils.isEmpty(iconUrl) ? null : new File(XaverApplication.productIconsDir, getIconFileName());
	}

}
