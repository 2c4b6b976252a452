/*
 * Reads a product's page-order table, whose rows link a page_id to the nextpage_id that follows
 * it, so the pages form a chain. The table name is built from the product id, and every query runs
 * on the products database from DatabaseHolder. findFirstPageId finds the page no row points to,
 * findPreviousPageId steps one link backwards, and getPageChain follows the links both ways from
 * one page to rebuild the ordered list.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.LinkedList;

public class PageOrderStore {

	public static final String TAG = PageOrderStore.class.getSimpleName();
	private static final String[] COLUMNS = new String[] { "page_id", "nextpage_id" };

	/**
	 * The head is the first page_id that never appears as anyone's nextpage_id. Returns -1 when
	 * the table is empty or every page is pointed to.
	 */
	public static long findFirstPageId(String productId) {
		long result = -1;

        SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		String pageOrderTableName = getPageOrderTableName(productId);
		String sql = "Select page_id FROM " + pageOrderTableName + " o WHERE NOT EXISTS (SELECT nextpage_id FROM " +
				pageOrderTableName + " p WHERE p.nextpage_id=o.page_id)  limit 1";
		Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
        	result = c.getLong(0);
        }
        c.close();
        return result;
	}

	/**
	 * Looks for the row whose nextpage_id is the given page and returns its page_id, which is the
	 * predecessor. Returns 0 for the first page.
	 */
	public static long findPreviousPageId(String productId, long pageId) {
		long result = 0;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(PageOrderStore.getPageOrderTableName(productId));
		qb.appendWhere("nextpage_id = " + pageId);
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		Cursor c = qb.query(db, COLUMNS, null, null, null, null, null);
		if (c.moveToFirst()) {
			result = c.getLong(0);
		}
		if (!c.isClosed()) {
			c.close();
		}
		return result;
	}
	
	public static void dropPageOrderTable(SQLiteDatabase db, String productId) {
		// "main." limits the DROP to the primary database. Without IF EXISTS, SQLite raises an
		// error when the table is absent.
		db.execSQL("DROP TABLE main." + getPageOrderTableName(productId));
	}

	public static String getPageOrderTableName(String productId) {
		// For example, product id 42 gives "p42_orders". The result is put unquoted into SQL text.
		return String.format("p%s_orders", productId);
	}

	/**
	 * For example, with the chain 5→7→9 and pageId 7, the backward loop prepends 5 to get [5,7]
	 * and stops when no row points to 5. The forward loop then appends 9 to get [5,7,9] and stops
	 * when 9 has no row. A missing row throws SQLiteDoneException, which sets tmpId to 0, and 0 is
	 * the stop value in both loops.
	 */
	public static LinkedList getPageChain(String productId, long pageId) {
        LinkedList list = new LinkedList();
        list.add(pageId);
        
        SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
        String pageOrderTableName = getPageOrderTableName(productId);

        String sql = "Select page_id FROM " + pageOrderTableName + " WHERE nextpage_id= ?";
        SQLiteStatement s = db.compileStatement(sql);
        long tmpId = pageId;
        do {
        	s.bindLong(1, tmpId);
        	try {
        		tmpId = s.simpleQueryForLong();
        		list.add(0, tmpId);
        	} catch (SQLiteDoneException e) {
        		tmpId = 0;
        	}
        	s.clearBindings();
        } while (tmpId != 0);
        
        tmpId = pageId;
        sql = "Select nextpage_id FROM " + pageOrderTableName + " WHERE page_id= ?";
        // The backward statement is closed before the forward query is compiled in its place.
        s.close();
        s = db.compileStatement(sql);
        do {
        	s.bindLong(1, tmpId);
        	try {
        		tmpId = s.simpleQueryForLong();
        		list.add(tmpId);
        	} catch (SQLiteDoneException e) {
        		tmpId = 0;
        	}
        	s.clearBindings();
        } while (tmpId != 0);
        s.close();
		return list;
	}
	
}
