/*
 * Converts between UpdateInfo objects and rows of the updates table in the account database.
 * Reads, updates, deletes and existence checks all select by the productid column. Rows are built
 * from UpdateInfo by toContentValues and read back positionally by fromCursor through the columns
 * projection. hasUpdateInfoForAll combines the product store with these lookups to tell whether
 * every product without a feed already has an update row.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

final public class UpdatesDao {

    /**
     * The order of this projection fixes the indexes fromCursor reads: 0 id, 1 productid, 2
     * newversion, 3 newversiondisplay, 4 filesizetransfer, 5 filesizeneeded, 6 updateStatus.
     */
    public final static String[] columns = new String[]{"id as _id",
            UpdateInfo.PRODUCTSID, UpdateInfo.NEWVERSION, UpdateInfo.NEWVERSIONDISPLAY,
            UpdateInfo.FILESIZETRANSFER, UpdateInfo.FILESIZENEEDED, UpdateInfo.UPDATESTATUS};
    public final static String noSortOrder = null;

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the id field is not written, so
     * the database assigns it.
     */
    public static long insertUpdate(final UpdateInfo updateInfo) {
        return DatabaseHolder.getInstance().getAccountDatabase().insert(UpdateInfo.TABLE_NAME, null, toContentValues(updateInfo));
    }

    /**
     * Expects a cursor already moved onto a row and queried with the columns projection;
     * reordering that array shifts every field.
     */
    private static UpdateInfo fromCursor(final Cursor cursor) {
        final UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.id = cursor.getInt(0);
        updateInfo.productId = cursor.getString(1);
        updateInfo.newVersion = cursor.getInt(2);
        updateInfo.newVersionDisplay = cursor.getString(3);
        updateInfo.fileSizeTransfer = cursor.getLong(4);
        updateInfo.fileSizeNeeded = cursor.getLong(5);
        updateInfo.updateStatus = cursor.getInt(6);
        return updateInfo;
    }

    /**
     * Gives the first row matching the product id, or null when there is none; the id is escaped
     * into a quoted SQL literal.
     */
    public static UpdateInfo findByProductId(final String productId) {
        final SQLiteQueryBuilder builder = newBuilder();
        builder.appendWhere(UpdateInfo.PRODUCTSID + "=");
        builder.appendWhereEscapeString(productId);
        Cursor cursor = builder.query(DatabaseHolder.getInstance().getAccountDatabase(), columns, "", null, null, null, null);
        UpdateInfo update = null;
        if (cursor.moveToFirst()) {
            update = fromCursor(cursor);
        }
        cursor.close();
        return update;
    }


    /**
     * Returns an empty list for an empty table; the row order is whatever SQLite yields, since no
     * sort order is given.
     */
    public static List getAll() {
        final SQLiteQueryBuilder builder = newBuilder();
        Cursor cursor = builder.query(DatabaseHolder.getInstance().getAccountDatabase(), columns, null, null, null, null, null);
        List updates = new ArrayList();
        while (cursor.moveToNext()) {
            updates.add(fromCursor(cursor));
        }
        cursor.close();
        return updates;
    }

    /**
     * Overwrites every column but id in all rows with this product id; if no row matches, nothing
     * is written and no row is inserted.
     */
    public static void updateInfo(final UpdateInfo updateInfo) {
        DatabaseHolder.getInstance().getAccountDatabase().update(UpdateInfo.TABLE_NAME, toContentValues(updateInfo), "productid=?", new String[]{updateInfo.productId});
    }

    public static void deleteByProductId(final String productid) {
        DatabaseHolder.getInstance().getAccountDatabase().delete(UpdateInfo.TABLE_NAME, "productid=?", new String[]{productid});
    }

    /**
     * Runs one lookup per product and returns true for an empty product list.
     */
    public static boolean hasUpdateInfoForAll() {

        final List<Product> productsWithoutFeed = ProductStore.queryProductsWithoutFeed();
        for (Product product : productsWithoutFeed) {
            if (findByProductId(product.id) == null) {
                return false;
            }
        }
        return true;
    }


    private static ContentValues toContentValues(final UpdateInfo info) {
        final ContentValues values = new ContentValues();
        values.put(UpdateInfo.PRODUCTSID, info.productId);
        values.put(UpdateInfo.NEWVERSION, info.newVersion);
        values.put(UpdateInfo.NEWVERSIONDISPLAY, info.newVersionDisplay);
        values.put(UpdateInfo.FILESIZETRANSFER, info.fileSizeTransfer);
        values.put(UpdateInfo.FILESIZENEEDED, info.fileSizeNeeded);
        values.put(UpdateInfo.UPDATESTATUS, info.updateStatus);
        return values;
    }

    private static SQLiteQueryBuilder newBuilder() {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(UpdateInfo.TABLE_NAME);
        return builder;
    }

    /**
     * Reads only the productid column, since the answer is whether at least one row exists.
     */
    public static boolean existsByProductId(final String productId) {
        Cursor cursor = DatabaseHolder.getInstance().getAccountDatabase().query(UpdateInfo.TABLE_NAME, new String[]{UpdateInfo.PRODUCTSID}, UpdateInfo.PRODUCTSID + "=?", new String[]{productId}, noSortOrder, null, noSortOrder);
        boolean isExisting = cursor.moveToFirst();
        cursor.close();
        return isExisting;
    }
}
