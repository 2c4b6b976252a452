/*
 * Reads and writes rows of the "notes" table, where each note is tied to a product id and a page
 * name and carries a modifydate that writes refresh and every query sorts by, newest first.
 * Single-row lookups and listings go through a query builder fixed to that table, and the helpers
 * return plain values or an open cursor. removeOrphanNotes walks all notes, asks ProductStore,
 * PageStore and FeedQueries about each one, and removes the orphaned ones one at a time through
 * deleteNote.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

/**
 * Static helpers over the "notes" table in the user database; each call fetches its database from
 * UserDatabaseHolder.getInstance(ctx).
 */
public class NoteStore {

	private static final String TAG = NoteStore.class.getSimpleName();
	
	/**
	 * removeOrphanNotes reads these by index (0 = id, 1 = product_id, 2 = pagename), so reordering
	 * the array changes what it compares.
	 */
	public static final String[] COLUMNS = new String[] { "id as _id",
    	"product_id", "pagename", "pagetitle", "note" };

	/**
	 * Returns the number of rows changed, which is 0 when no note has this id. Setting modifydate
	 * moves the note to the top of every modifydate DESC listing.
	 */
	public static int updateNoteText(Context ctx, long id, String text) {
    	ContentValues values = new ContentValues();
    	values.put("note", text);
    	values.put("modifydate", System.currentTimeMillis());
    	SQLiteDatabase db = UserDatabaseHolder.getInstance(ctx).getWritableDatabase();
		return db.update("notes", values, "id=?", new String[] { String.valueOf(id) });
	}
    
	/**
	 * Matches on the page name alone, not the product id. When several notes share the name, the
	 * DESC order plus moveToFirst picks the most recently modified one. Returns 0 when nothing
	 * matches.
	 */
	public static long findNoteIdByPage(Context ctx, String pageName) {
    	long noteId = 0;
    	String colList[] = new String[] { "id as _id" };
    	SQLiteQueryBuilder qb = createNoteQueryBuilder();
		qb.appendWhere("pagename=");
		// The name is added as a quoted SQL string literal, so quotes inside it cannot break the
		// WHERE clause.
		qb.appendWhereEscapeString(pageName);
    	Cursor c = qb.query(UserDatabaseHolder.getInstance(ctx).getReadableDatabase(), colList, null, null, null, null, "modifydate DESC");
    	if (c.moveToFirst()) {
    		noteId = c.getLong(0);
    	}
    	c.close();
		return noteId;
	}

    /**
     * The note text is left unset and is written later through updateNoteText. Returns the new row
     * id, or -1 if SQLiteDatabase.insert fails.
     */
    public static long insertNote(Context ctx, String productId, String pageName, String pageTitle) {
    	ContentValues values = new ContentValues();
    	values.put("product_id", productId);
    	values.put("pagename", pageName);
    	values.put("pagetitle", pageTitle);
    	values.put("creationdate", System.currentTimeMillis());
    	values.put("modifydate", System.currentTimeMillis());
    	values.put("syncdate", System.currentTimeMillis());
    	SQLiteDatabase db = UserDatabaseHolder.getInstance(ctx).getWritableDatabase();
        return db.insert("notes", "note", values);
    }

	/**
	 * Returns an open cursor that the caller must close.
	 */
	public static Cursor queryNotes(Context ctx, String[] colList) {
    	SQLiteQueryBuilder qb = createNoteQueryBuilder();
    	return qb.query(UserDatabaseHolder.getInstance(ctx).getReadableDatabase(), colList, null, null, null, null, "modifydate DESC");
	}

    private static Cursor queryNoteById(Context ctx, String[] colList, long id) {
    	SQLiteQueryBuilder qb = createNoteQueryBuilder();
		// The id is a long, so joining it straight into the clause can only add a number.
		qb.appendWhere("id=" + id);
    	return qb.query(UserDatabaseHolder.getInstance(ctx).getReadableDatabase(), colList, null, null, null, null, "modifydate DESC");
	}

    private static SQLiteQueryBuilder createNoteQueryBuilder() {
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	qb.setTables("notes");
		return qb;
	}

    // deletes notes whose product or page no longer exists
    public static void removeOrphanNotes(Context ctx) {
    	// Reads with COLUMNS so that indexes 0 to 2 line up with the getInt and getString calls
    	// below.
    	Cursor c = NoteStore.queryNotes(ctx, COLUMNS);
    	while (c.moveToNext()) {
    		String productId = c.getString(1);
    		String pageName = c.getString(2);
    		Product product = ProductStore.getProduct(productId);
    		
    		// A note whose product row is gone keeps this default and is deleted.
    		boolean isOrphanNote = true;
    		if (product != null) {
        		// A product without a feed URL is page-based, and its note is an orphan when
        		// PageStore reports -1 for the page. For a feed product, the note is an orphan
        		// when FeedQueries returns position 0 for the page name.
        		boolean isFeed = !TextUtils.isEmpty(product.feedUrl);
        		if (!isFeed) {
        			isOrphanNote = PageStore.findPageIdByName(productId, pageName) == -1;
        		} else if (product.hasFeedUrl()) {
        			long position = FeedQueries.getPosition(productId, pageName);
        			isOrphanNote = position == 0;
        		}
    		}
    		if (isOrphanNote) {
    			int noteId = c.getInt(0);
				Log.i(TAG, "  Lösche Lesezeichen, id=" + noteId + ", pagename=" + pageName);
	    		NoteStore.deleteNote(ctx, noteId);
    		}
    	}
    	c.close();
	}
    
    /**
     * True when at least one row with this id exists.
     */
    public static boolean hasNote(Context ctx, long id) {
    	Cursor c = queryNoteById(ctx, new String[] { "id" }, id);
    	boolean result = c.moveToFirst();
    	c.close();
		return result;
	}

    /**
     * Returns null both when no note has this id and when its note column is NULL, as it is
     * straight after insertNote.
     */
    public static String getNoteText(Context ctx, long id) {
    	String text = null;
    	Cursor c = queryNoteById(ctx, new String[] { "note" }, id);
    	if (c.moveToFirst()) {
    		text = c.getString(0);
    	}
    	c.close();
    	return text;
    }
    	
	/**
	 * ProductStore.deleteProduct calls this to remove every note of a product.
	 */
	public static void deleteNotesForProduct(Context ctx, String productId) {
    	SQLiteDatabase db = UserDatabaseHolder.getInstance(ctx).getWritableDatabase();
		db.delete("notes", "product_id=?", new String[] { productId });
	}

	/**
	 * Returns the number of deleted rows, which is 0 when the id is unknown.
	 */
	public static int deleteNote(Context ctx, long id) {
    	SQLiteDatabase db = UserDatabaseHolder.getInstance(ctx).getWritableDatabase();
		return db.delete("notes", "id=?", new String[] { String.valueOf(id) });
	}
}
