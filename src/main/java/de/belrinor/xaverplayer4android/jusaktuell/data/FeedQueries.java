/*
 * Runs the queries on the per-product feed tables of the feeds database, each named p<id>_feed,
 * such as p42_feed. Most methods start from createFeedQueryBuilder, add a filter and sort by date
 * DESC, position ASC, so the newest entries come first and feed order is kept among equal dates.
 * Methods that return a Cursor leave closing it to the caller; the others read what they need and
 * close it themselves. readFeedItem turns a row into a FeedItem and depends on the column order of
 * FEED_COLUMNS.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import de.belrinor.xaverplayer4android.jusaktuell.SearchPatternBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedQueries {

    private static final String TAG = FeedQueries.class.getSimpleName();

    /**
     * The order fixes the indexes that readFeedItem and the position and guid lookups read: guid
     * 0, position 1, title 2, read 3, new 4.
     */
    public static final String[] FEED_COLUMNS = new String[] {
        "guid",
        "position",
        "title",
        "read",
        "new",
    };

    /**
     * Returns the stored position of the entry with this guid, or 0 when there is none;
     * History.removeStaleEntries takes 0 to mean the feed entry is gone.
     */
    public static int getPosition(String productId, String guid) {

        final SQLiteQueryBuilder qb = createFeedQueryBuilder(productId);

        qb.appendWhere("guid = ");
        // The guid is appended as a quoted literal, so quotes inside it are escaped.
        qb.appendWhereEscapeString(guid);
        final SQLiteDatabase feedsDatabase = DatabaseHolder.getInstance().getFeedsDatabase();
        final Cursor cursor = qb.query(feedsDatabase, FEED_COLUMNS,
                                       null, null, null, null,
                                       "date DESC, position ASC");
        final int position;
        if (cursor.moveToFirst()) {
            position = cursor.getInt(1);
        } else {
            position = 0;
        }
        cursor.close();
        return position;
    }

    /**
     * Reads every word of the feeds lexikon table; BuildLexiconThread copies these into
     * ww_lexikon.
     */
    public static Cursor getLexiconWords() {
        final SQLiteDatabase feedsDatabase = DatabaseHolder.getInstance().getFeedsDatabase();
        return feedsDatabase.rawQuery("select word from lexikon", null);
    }

    /**
     * Takes the connection as a parameter; queryFeedColumns passes the feeds database.
     */
    public static Cursor queryFeed(final SQLiteDatabase db, String productId, String[] columns) {
        final SQLiteQueryBuilder qb = createFeedQueryBuilder(productId);
        return qb.query(db, columns, null, null, null, null,
                        "date DESC, position ASC");
    }

    public static Cursor queryFeedColumns(String productId, String[] columns) {
        final SQLiteDatabase db = DatabaseHolder.getInstance().getFeedsDatabase();
        return queryFeed(db, productId, columns);
    }

    public static Cursor queryFeedByGuid(String productId, String[] columns, String guid) {

        final SQLiteQueryBuilder qb = createFeedQueryBuilder(productId);
        qb.appendWhere("guid = ");
        qb.appendWhereEscapeString(guid);
        final SQLiteDatabase db = DatabaseHolder.getInstance().getFeedsDatabase();
        return qb.query(db, columns, null, null, null, null,
                        "date DESC, position ASC");
    }

    /**
     * Each term matches as a substring of title or content, and the terms are ORed: for foo and
     * bar the selection is (title LIKE '%foo%' OR content LIKE '%foo%') OR (title LIKE '%bar%' OR
     * content LIKE '%bar%'). An empty list leaves the selection empty, so every row is returned.
     */
    public static Cursor searchFeeds(String productId, String[] columns, List terms) {

        final SQLiteQueryBuilder qb = createFeedQueryBuilder(productId);

        final StringBuilder selection = new StringBuilder();
        for (String term : (List<String>) terms) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append("(");

            final String stripped = SearchPatternBuilder.stripWildcards(term);
            selection.append("title LIKE ");
            final StringBuilder val = new StringBuilder("%").append(stripped).append("%");
            // appendEscapedSQLString wraps the value in single quotes and doubles any quote inside
            // it.
            DatabaseUtils.appendEscapedSQLString(selection, val.toString());
            selection.append(" OR ");
            selection.append("content LIKE ");
            DatabaseUtils.appendEscapedSQLString(selection, val.toString());

            selection.append(")");
        }

        final SQLiteDatabase db = DatabaseHolder.getInstance().getFeedsDatabase();

        return qb.query(db, columns, selection.toString(), null, null, null,
                        "date DESC, position ASC");
    }

    public static Cursor queryByReadState(String productId, String[] columns, boolean read) {

        final SQLiteQueryBuilder qb = createFeedQueryBuilder(productId);

        final SQLiteDatabase db = DatabaseHolder.getInstance().getFeedsDatabase();

        // The flag is bound as the string 1 or 0; markRead stores 1.
        return qb.query(db,
                        columns,
                        "read = ?",
                        new String[] {
                            String.valueOf(read ? 1 : 0)
                        },
                        null, null, "date DESC, position ASC");
    }

    public static SQLiteQueryBuilder createFeedQueryBuilder(String productId) {

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(String.format("p%1$s_feed", productId));
        return qb;
    }

    /**
     * Reads by fixed index, so the cursor must use the FEED_COLUMNS projection.
     */
    private static FeedItem readFeedItem(final Cursor cursor) {

        FeedItem item = new FeedItem();
        item.guid = cursor.getString(0);
        item.read = cursor.getInt(3);
        item.isNew = cursor.getInt(4);
        item.position = cursor.getInt(1);
        item.title = cursor.getString(2);
        return item;
    }

    /**
     * Linear search over a list of FeedItem; returns null when no item has the guid.
     */
    public static FeedItem findByGuid(List items, String guid) {

        for (Iterator itr = items.iterator(); itr.hasNext(); ) {
            FeedItem item = (FeedItem) itr.next();
            if (item.guid.equals(guid))
                return item;
        }

        return null;
    }

    /**
     * Returns the guid of the first row at that position in sort order, or an empty string when no
     * row has it.
     */
    public static String getGuidAtPosition(String productId, long position) {

        final SQLiteQueryBuilder qb = createFeedQueryBuilder(productId);

        qb.appendWhere("position = " + position);

        final SQLiteDatabase feedsDatabase = DatabaseHolder.getInstance().getFeedsDatabase();
        final Cursor cursor = qb.query(feedsDatabase, FEED_COLUMNS,
                                       null, null, null, null,
                                       "date DESC, position ASC");
        final String guid;
        if (cursor.moveToFirst()) {
            guid = cursor.getString(0);
        } else {
            guid = "";
        }
        cursor.close();
        return guid;
    }

    /**
     * Reads every row in sort order into FeedItems and closes the cursor before returning the
     * list.
     */
    public static ArrayList loadFeedItems(final SQLiteDatabase db, String productId) {

        final SQLiteQueryBuilder qb = createFeedQueryBuilder(productId);

        final Cursor cursor = qb.query(db,
                                       FEED_COLUMNS,
                                       null, null, null, null,
                                       "date DESC, position ASC");
        ArrayList items = new ArrayList();

        while (cursor.moveToNext()) {

            FeedItem item = readFeedItem(cursor);
            items.add(item);
        }

        cursor.close();
        return items;
    }

    public static int countUnread(String productId) {

        int count = 0;
        try {
            final SQLiteDatabase feedsDatabase = DatabaseHolder.getInstance().getFeedsDatabase();
            // count(title) skips rows whose title is NULL; for product 42 the query is SELECT
            // count(title) FROM p42_feed WHERE read = 0.
            final String sql = "SELECT count("
                    + "title"
                    + ") FROM "
                    + "p"
                    + productId
                    + "_feed"
                    + " WHERE read = 0";
            final Cursor c = feedsDatabase.rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
            c.close();

        } catch (SQLiteException e) {
            // Any SQLite error, such as a product without a feed table, yields 0.
            count = 0;
        }
        return count;
    }

    public static int markRead(String productId, String guid) {
        final ContentValues values = new ContentValues();
        final String column = "read";
        final int value = 1;
        values.put(column, value);
        final String table = String.format("p%1$s_feed", productId);
        final String whereClause = "guid=?";
        final String[] whereArgs = { guid };
        final SQLiteDatabase feedsDatabase = DatabaseHolder.getInstance().getFeedsDatabase();
        // Returns how many rows were set to read, 0 when no row has the guid.
        return feedsDatabase.update(table, values, whereClause, whereArgs);
    }

    public static void dropFeedTable(SQLiteDatabase db, String productId) {
        String tableName = String.format("p%1$s_feed", productId);
        // There is no IF EXISTS, so a missing table makes execSQL throw.
        db.execSQL("DROP TABLE " + tableName);
    }

    public static FeedItem getFeedItem(String productId, String guid) {

        final Cursor cursor = queryFeedByGuid(productId, FEED_COLUMNS, guid);
        final FeedItem item;
        // Returns null when no row has the guid.
        if (cursor.moveToFirst()) {
            item = readFeedItem(cursor);
        } else {
            item = null;
        }
        cursor.close();
        return item;
    }
}
