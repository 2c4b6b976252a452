/*
 * Loads one feed article by guid and renders it as HTML, replacing the page's ContentInfo with one
 * built from the database row. If no row is found, the page shows a not-found message instead. If
 * a row is found, the code fills the feed template's placeholders, hides the link block when the
 * article has no link, and shows or hides the network-dependent blocks by current connectivity.
 * Search highlighting is applied last.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;
import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.NetworkChecker;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.text.DateFormat;
import java.util.Date;

public class ArticleContentLoader extends ContentPage {

	/**
	 * The column order fixes the indexes read in load: 1 is the title, 2 the content, 3 the
	 * position and 4 the date. The link column is looked up by name instead.
	 */
	public static final String[] COLUMNS = new String[] { "guid as _id", "title", "content", "position", "date", "section", "link" };

	public ArticleContentLoader(final ContentInfo info) {
		super(info);
	}

	@Override
	public final void load(final Context context) {
		// Cleared first, so that an exception thrown by the query leaves null rather than the
		// previous page's HTML.
		htmlData = null;
		final String guid = info.guid;
		final String productId = info.productId;
		final String anchor = info.anchor;
		final Cursor c = FeedQueries.queryFeedByGuid(productId, COLUMNS, guid);
		if (!c.moveToFirst()) {
			c.close();
			htmlData = wrapInHtml(context.getString(R.string.page_load_error_page_not_found_message));
			// The placeholder info keeps the product and guid but drops the anchor, with position
			// 0 and bookmarkId 0, the value the delete listener also uses for a page without a
			// bookmark.
			final ContentInfoBuilder builder = new ContentInfoBuilder();
			builder.position = 0L;
			builder.bookmarkId = 0L;
			builder.productId = productId;
			builder.guid = guid;
			builder.title = context.getString(R.string.page_load_error_page_not_found_title);
			builder.headline = context.getString(R.string.page_load_error_page_not_found_title);
			info = builder.build();
		} else {
			final String title = c.getString(1);
			// The date column is read as seconds and multiplied by 1000 for Date, so a stored 1500
			// becomes 1500000 milliseconds.
			final String date = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(c.getLong(4) * 1000L));
			final ContentInfoBuilder builder = new ContentInfoBuilder();
			builder.position = c.getLong(3);
			builder.bookmarkId = NoteStore.findNoteIdByPage(context, guid);
			builder.productId = productId;
			builder.guid = guid;
			builder.anchor = anchor;
			builder.title = title;
			builder.headline = ProductStore.getProductDisplay(productId);
			info = builder.build();
			final String feedLinkStyle;
			final String link = c.getString(c.getColumnIndex("link"));
			// A null or empty link hides the link element through the $FEED_LINK_STYLE$
			// placeholder.
			if (TextUtils.isEmpty(link)) {
				feedLinkStyle = "display: none;";
			} else {
				feedLinkStyle = "";
			}
			// Check for existing network connection
			final String adclass;
			final String adclassErrorNoNetwork;
			if (NetworkChecker.isNetworkAvailable(context)) {
				adclass = "display: inline;";
				adclassErrorNoNetwork = "display: none;";
			} else {
				adclass = "display: none";
				adclassErrorNoNetwork = "display: inline;";
			}
			// The trailing dollar sign keeps $ADVERTISEMENT-STYLE$ from matching inside
			// $ADVERTISEMENT-STYLE-NO-NETWORK$, so these two replacements do not interfere. The
			// title and link are XML-escaped, while the content column is inserted as stored HTML.
			// The CSS href becomes the CSS directory's name followed by /product_<productId>.css.
			htmlData = highlightSearch(new String(XaverApplication.feedTemplate).replace("$CUSTOM_CSS_HREF$", XaverApplication.cssDir.getName() + "/product_" + info.productId + ".css").replace("$DATE$", date).replace("$TITLE$", Util.escapeXml(title)).replace("$CONTENT$", c.getString(2)).replace("$FEED_LINK_STYLE$", feedLinkStyle).replace("$LINK$", Util.escapeXml(link)).replace("$ADVERTISEMENT-STYLE$", adclass).replace("$ADVERTISEMENT-STYLE-NO-NETWORK$", adclassErrorNoNetwork),
					XaverApplication.getConfig().search.feedSearch.searchField, XaverApplication.getConfig().search.feedSearch.termSplitter);
			c.close();
		}
	}

	private static final String TAG = ArticleContentLoader.class.getSimpleName();

}
