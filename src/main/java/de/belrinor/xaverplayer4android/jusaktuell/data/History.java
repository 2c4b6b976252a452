/*
 * Keeps the user's page history in the history table of the database that UserDatabaseHolder
 * opens, one row per visit with product, page name, title and time. addOrUpdateEntry refreshes the
 * newest row instead of adding one when the same page is shown again, so reopening a page does not
 * pile up rows. queryHistory and queryLatestEntry read newest first, and removeStaleEntries walks
 * that list and deletes rows whose file, product, page or feed entry no longer exists. Writes go
 * through the helper's writable database.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.File;

public class History {

    private static final String TAG = History.class.getSimpleName();
    /**
     * id is aliased to _id, the column name Android cursor adapters require; the order gives _id
     * 0, product_id 1 and pagename 2 as read in removeStaleEntries.
     */
    public static final String[] HISTORY_COLUMNS = new String[] {
        "id as _id",
        "product_id",
        "pagename",
        "pagetitle",
        "date",
    };

    public static int clearHistory(Context ctx) {

        final SQLiteOpenHelper db = UserDatabaseHolder.getInstance(ctx);
        // Deletes every row and returns how many were removed.
        return db.getWritableDatabase().delete("history", null, null);
    }

    private static SQLiteQueryBuilder createHistoryQueryBuilder() {

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("history");
        return qb;
    }

    /**
     * Compares with the newest row only: if row 7 is newest and shows page a, a call for a
     * rewrites row 7 with the new title, product and time and returns 7, while a call for b
     * inserts a new row and returns its id.
     */
    public static long addOrUpdateEntry(Context ctx, String productId,
            String pagename, String pagetitle) {

        final SQLiteOpenHelper dbHelper = UserDatabaseHolder.getInstance(ctx);
        long rowId = 0;
        final ContentValues values = new ContentValues();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Cursor latest = queryLatestEntry(ctx,
                new String[] {
                    "id as _id",
                    "pagename",
                });

        {
            values.put("product_id", productId);
            values.put("pagename", pagename);
            values.put("pagetitle", pagetitle);
            // The current time is what both queries sort by, so an updated row stays the newest.
            values.put("date", System.currentTimeMillis());

            /*
             * update the latest entry if it shows the same page,
             * insert a new entry otherwise
             */
            if (latest.moveToFirst()) {
                final String pageName = latest.getString(1);
                if (pagename.equals(pageName)) {
                    rowId = latest.getLong(0);
                    final String whereClause = "id"
                            + " = "
                            + String.valueOf(rowId);
                    db.update("history", values, whereClause, null);
                }
            }

            // rowId is still 0 when there was no newest row or its page differed; insert returns
            // -1 on failure, and that value is returned.
            if (rowId == 0) {
                rowId = db.insert("history", null, values);
            }
        }

        if (!latest.isClosed()) {
            latest.close();
        }

        return rowId;
    }

    public static Cursor queryHistory(Context ctx, String[] cols) {

        final SQLiteOpenHelper dbHelper = UserDatabaseHolder.getInstance(ctx);

        final SQLiteQueryBuilder qb = createHistoryQueryBuilder();
        final String sort = "date DESC";
        return qb.query(dbHelper.getReadableDatabase(), cols,
                        null, null, null, null, sort);
    }

    public static void deleteProductEntries(Context ctx, String productId) {

        final SQLiteOpenHelper dbHelper = UserDatabaseHolder.getInstance(ctx);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final String selection =
                "product_id"
                + "=?";
        final String[] selectionArgs = new String[] {
                productId,
        };
        db.delete("history", selection, selectionArgs);
    }

    public static Cursor queryLatestEntry(Context ctx, String[] cols) {

        final SQLiteOpenHelper dbHelper = UserDatabaseHolder.getInstance(ctx);

        final SQLiteQueryBuilder qb = createHistoryQueryBuilder();

        // Sorting by date DESC with LIMIT 1 yields only the newest row.
        final String sort = "date DESC";
        final String limit = "1";
        return qb.query(dbHelper.getReadableDatabase(), cols,
                null, null, null, null, sort, limit);
    }

    /**
     * Removes the entries from the history table that are stale.
     *
     * An entry is stale if:
     *
     * <ul>
     * <li>it has no product and its file does not exist</li>
     * <li>its product no longer exists</li>
     * <li>its product has no feed and its page no longer exists</li>
     * <li>its product has a feed and the feed entry no longer exists</li>
     * </ul>
     *
     * @param ctx
     */
    public static void removeStaleEntries(Context ctx) {

        final Cursor cursor = queryHistory(ctx, HISTORY_COLUMNS);
        while (cursor.moveToNext()) {

            final boolean isStale;
            final String productId = cursor.getString(1);
            final String pagename = cursor.getString(2);
            // Rows without a product point at a local file, resolved through
            // XaverApplication.resolveLocalizedFile.
            if (productId == null) {
                final File file = XaverApplication
                        .resolveLocalizedFile(pagename);
                isStale = !file.exists();
            } else {
                final Product product = ProductStore.getProduct(productId);
                if (product == null) {
                    isStale = true;
                } else if (TextUtils.isEmpty(product.feedUrl)) {
                    final long pageId = PageStore.findPageIdByName(
                                          productId, pagename);
                    isStale = (pageId == -1L);
                } else if (product.hasFeedUrl()) {
                    final int position = FeedQueries.getPosition(productId,
                            pagename);
                    isStale = (position == 0);
                } else {
                    isStale = false;
                }
            }

            if (isStale) {
                // Column 0 is the _id alias of id.
                final int id = cursor.getInt(0);
                new StringBuilder("  Lösche Verlaufseintrag"
                        + ", id=").append(id)
                        .append(", pagename=").append(pagename);
                final SQLiteOpenHelper
                        dbHelper = UserDatabaseHolder.getInstance(ctx);
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                final String[] selectionArgs = new String[] {
                        String.valueOf(id),
                };
                db.delete("history", "id=?", selectionArgs);
            }
        }
        cursor.close();
    }

}
