/*
 * Queries a product's pages table (p<id>_pages) in the products database. Its rows hold a page id,
 * name, title, content and flags. Every query starts from createPageQueryBuilder, adds a filter by
 * id, name or set of ids, and orders by pagetitle. Large content can be read a piece at a time
 * through readContentChunk, with getPageLength giving the total. There are also helpers that name,
 * check and drop the table.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.content.PageContentLoader;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PageStore {
	private static final String TAG = PageStore.class.getSimpleName();

	public static final String[] PAGE_COLUMNS = new String[] { "id", "pagename", "pagetitle", "content", "orisize", "deleted", "read" };
	private static final String[] PAGENAME_COLUMN = new String[] { "pagename" };
	private static final String[] PAGETITLE_COLUMN = new String[] { "pagetitle" };

	/**
	 * Returns SQLite's length(content) for the first matching row, which counts bytes for a blob
	 * and characters for text. The page must exist, because the moveToFirst result is not checked
	 * before getInt.
	 */
	public static int getPageLength(String productId, String pageName) {
		int result = 0;
		SQLiteQueryBuilder qb = createPageQueryBuilder(productId);
		qb.appendWhere("pagename=");
		qb.appendWhereEscapeString(pageName);

		String colList[] = new String[] { "length(content)" };
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		Cursor c = qb.query(db, colList, null, null, null, null, "pagetitle ASC");
		c.moveToFirst();
		result = c.getInt(0);
    	c.close();
		return result;
	}

	private static Cursor queryPageById(String productId, String[] colList, long id) {
		SQLiteQueryBuilder qb = createPageQueryBuilder(productId);
		qb.appendWhere("id=" + id);
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		return qb.query(db, colList, null, null, null, null, "pagetitle ASC");
	}

	/**
	 * Returns an open cursor that the caller must close.
	 */
	public static Cursor queryPageByName(String productId, String[] colList, String pageName) {
		SQLiteQueryBuilder qb = createPageQueryBuilder(productId);
		qb.appendWhere("pagename=");
		qb.appendWhereEscapeString(pageName);
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		return qb.query(db, colList, null, null, null, null, "pagetitle ASC");
	}

	/**
	 * For example, the ids {3, 8, 12} produce the selection "id IN (3,8,12)". Every element must
	 * be a Long, or the cast throws ClassCastException. An empty collection produces "1 = 0",
	 * because "id IN ()" is not valid SQL.
	 */
	public static Cursor queryPagesByIds(String productId, String[] colList, Collection ids) {
		SQLiteQueryBuilder qb = createPageQueryBuilder(productId);
		StringBuilder sb = new StringBuilder();
		if (ids.size() > 0) { 
			for (Iterator it = ids.iterator(); it.hasNext(); ) {
				Long id = (Long) it.next();
				if (sb.length() == 0) {
					sb.append("id").append(" IN (");
				} else {
					sb.append(",");
				}
				sb.append(id);
			}
			sb.append(")");
		} else {
			sb.append("1 = 0"); // return empty result
		}
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		return qb.query(db, colList, sb.toString(), null, null, null, "pagetitle ASC");
	}

	/**
	 * Returns an empty string, not null, when no page has this id.
	 */
	public static String getPageNameById(String productId, long id) {
		String result = "";
		Cursor c = queryPageById(productId, PAGENAME_COLUMN, id);
		if (c.moveToFirst()) {
			result = c.getString(0);
		}
		if (!c.isClosed()) {
			c.close();
		}
		return result;
	}

	public static void dropPagesTable(SQLiteDatabase db, String productId) {
		db.execSQL("DROP TABLE main." + getPagesTableName(productId));
	}

	/**
	 * Product.isInstalled relies on this check for page products.
	 */
	public static boolean hasPagesTable(String productId) {
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		return DatabaseManager.tableExists(db, getPagesTableName(productId));
	}

	/**
	 * SQLite's substr is 1-based, so offset 1 reads the first 1,000,000 bytes and offset 1000001
	 * reads the next ones. The last chunk is shorter. The page must exist, because moveToFirst is
	 * not checked before getBlob.
	 */
	public static byte[] readContentChunk(int offset, String productId, String pageName) {
		SQLiteQueryBuilder qb = createPageQueryBuilder(productId);
		int chunkSize = 1000000;
		qb.appendWhere("pagename=");
		qb.appendWhereEscapeString(pageName);

		String colList[] = new String[] { "substr(content, " + offset + ", " + chunkSize + ")" };
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		Cursor c = qb.query(db, colList, null, null, null, null, "pagetitle ASC");
		c.moveToFirst();
		byte[] result = c.getBlob(0);
    	c.close();
		return result;
	}

	/**
	 * Keeps the caller's columns first, then appends the configured hit-list title column and,
	 * when one is set, the subtitle column. Each is added only if it is not already there.
	 */
	public static String[] addRequiredColumns(String[] colList) {
		List<String> list = Util.listOf(colList);
		String keyCol = XaverApplication.getConfig().search.hitlist.productHit.title;
		String sortCol = XaverApplication.getConfig().search.hitlist.productHit.subtitle;
		if (!list.contains(keyCol)) {
			list.add(keyCol);
		}
		if (!TextUtils.isEmpty(sortCol) && !list.contains(sortCol)) {
			list.add(sortCol);
		}
		return list.toArray(new String[list.size()]);
	}

    /**
     * Takes the value at index 2 of the widened column list, so the third entry of
     * PageContentLoader.COLUMNS decides what is returned. Returns -1 when the page is missing, and
     * NoteStore.removeOrphanNotes treats that as an orphan.
     */
    public static long findPageIdByName(String productId, String pageName) {
    	String[] colList = addRequiredColumns(PageContentLoader.COLUMNS);
    	long pageId = -1;
    	Cursor c = PageStore.queryPageByName(productId, colList, pageName);
    	if (c.moveToFirst()) {
    		pageId = c.getLong(2);
    	}
    	c.close();
		return pageId;
	}

	public static String getPagesTableName(String productId) {
		// For example, product id 42 gives "p42_pages".
		return String.format("p%s_pages", productId);
	}

	/**
	 * Returns an empty string, not null, when no page has this id.
	 */
	public static String getPageTitleById(String productId, long id) {
		String result = "";
		Cursor c = queryPageById(productId, PAGETITLE_COLUMN, id);
		if (c.moveToFirst()) {
			result = c.getString(0);
		}
		if (!c.isClosed()) {
			c.close();
		}
		return result;
	}

	private static SQLiteQueryBuilder createPageQueryBuilder(String productId) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getPagesTableName(productId));
		return qb;
	}

}
