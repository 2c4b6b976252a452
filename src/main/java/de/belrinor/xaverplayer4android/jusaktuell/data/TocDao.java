package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.TocFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the per-product table of contents in the products database. Each product has its own
 * table, named by getTableName. Roots have parent 0.
 */
public final class TocDao {
	public static final String sortOrder = null;

	public static final Cursor queryChildren(final String productId, final int parentId,
			final String[] projection) {
		SQLiteQueryBuilder builder = newBuilder(productId);
		builder.appendWhere("parent = ");
		// The id is appended as an escaped, quoted literal. For example, 5 becomes parent = '5'.
		builder.appendWhereEscapeString(String.valueOf(parentId));
		return builder.query(DatabaseHolder.getInstance().getProductsDatabase(), projection,
				null, null, null, null, sortOrder);
	}

	public static final Cursor queryRoots(final String productId, final String[] projection) {
		SQLiteQueryBuilder builder = newBuilder(productId);
		// Root entries are the ones whose parent is 0.
		builder.appendWhere("parent = 0");
		return builder.query(DatabaseHolder.getInstance().getProductsDatabase(), projection,
				null, null, null, null, sortOrder);
	}

	public static final String getDisplayName(final String productId, final int rowid) {
		SQLiteQueryBuilder builder = newBuilder(productId);
		builder.appendWhere("id = ");
		builder.appendWhereEscapeString(String.valueOf(rowid));
		final String[] projection = { "display" };

		Cursor query = builder.query(DatabaseHolder.getInstance().getProductsDatabase(), projection,
				null, null, null, null, sortOrder);
		String result = null;
		// Returns null when no entry has this id.
		if (query.moveToFirst()) {
			result = query.getString(0);
		}
		query.close();
		return result;
	}

	//@formatter:off
	/**
	 * Ermittelt die ID's aller Vorfahren des Eintrags zur Seite id
	 * (und einer oder mehreren Referenz(en) mit der anchor anchorName).
	 * 
	 * @param id
	 * @param anchorName
	 * @return Liste der ermittelten ID's sortiert angefangen bei Wurzelknoten bis zum direkten
	 *         Elternknoten, leere Liste falls nicht vorhanden.
	 */
	//@formatter:on
	public static List getAncestorIds(final String productId, final int id, final String anchorName) {
		// The list comes back empty when findPageId finds no entry.
		List result = new ArrayList();
		final int pageId = TocDao.findPageId(productId, id, anchorName);
		if (pageId != -1) {
			int parentId = pageId;
			// Each parent is inserted at the front, and the walk stops once getParentId returns
			// -1. Example: 42 → 7 → 0 gives [0, 7] if no row has id 0.
			while ((parentId = TocDao.getParentId(productId, parentId)) != -1) {
				result.add(0, parentId);
			}
			// result always has at least one element here. pageId came from the table, so its own
			// parent value was added. remove(0) removes by index, not by value.
			if (XaverApplication.getConfig().general.isSingleProductApp) {
				// Kein Eintrag in Root-Liste anzeigen.
				result.remove(0);
				// Kein Elternknoten anzeigen wenn der selektierte Eintrag keine Kindeinträge hat.
				Cursor q = TocDao.queryChildren(productId, pageId, TocFragment.projection);
				if (q.getCount() > 0) {
					result.add(0, pageId);
				}
				q.close();
			}
		}
		return result;
	}

	public static void dropToc(String productId) {
		final SQLiteDatabase productsDatabase = DatabaseHolder.getInstance().getProductsDatabase();
		final String tableName = getTableName(productId);
		// Without IF EXISTS, this throws an SQLiteException when the table is missing.
		productsDatabase.execSQL("DROP TABLE main." + tableName);
	}

	/**
	 * Ermittelt die ID des Elternknotens des gegebenen Knotens
	 * 
	 * @param id
	 *            der Knoten-ID
	 * @return -1 wenn der Knoten nicht gefunden wurde, ansonsten die Elternknoten-ID
	 *         (0 bei Wurzelknoten)
	 */
	public static final int getParentId(final String productId, final int id) {
		SQLiteQueryBuilder builder = newBuilder(productId);
		builder.appendWhere("id = ");
		builder.appendWhereEscapeString(String.valueOf(id));

		final String[] projection = { "parent" };
		Cursor query = builder.query(DatabaseHolder.getInstance().getProductsDatabase(), projection,
				null, null, null, null, sortOrder);
		// Stays -1 when no entry has this id. A root's parent is 0.
		int result = -1;
		if (query.moveToFirst()) {
			result = query.getInt(0);
		}
		query.close();
		return result;
	}

	// Sucht ausgehend von pageId rückwärts über die vorherigen Seiten den letzten passenden
	// Eintrag; -1 falls keiner gefunden wurde.
	public static Integer findPageId(final String productId, final int pageId,
			final String anchorName) {
		ArrayList result = new ArrayList();

		int index = pageId;
		// Steps back through previous pages until one has a matching entry, or until the page id 0
		// is reached.
		while (index != 0) {
			result = queryIdsByPage(productId, index, anchorName);
			if (result.size() > 0) {
				break;
			}

			index = (int) PageOrderStore.findPreviousPageId(productId, index);
		}
		// Of several entries on the page, the last one returned by the query wins. -1 is boxed
		// into the Integer.
		return result.size() > 0 ? (Integer) result.get(result.size() - 1) : -1;
	}

	public static String getTableName(String productId) {
		// Example: product "12" maps to table p12_toc.
		return String.format("p%s_toc", productId);
	}

	private static SQLiteQueryBuilder newBuilder(final String productId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TocDao.getTableName(productId));
		return builder;
	}

	private static ArrayList queryIdsByPage(final String productId,
			final int pageId, final String anchorName) {
		String anchorNameCopy = anchorName;
		ArrayList result;

		while (true) {
			SQLiteQueryBuilder builder = newBuilder(productId);
			// pageId is an int, so concatenating it cannot break the clause.
			builder.appendWhere("page_id = " + pageId);
			if (!TextUtils.isEmpty(anchorNameCopy)) {
				builder.appendWhere(" AND anchor = ");
				builder.appendWhereEscapeString(anchorNameCopy);
			}

			// Aliased to _id, as cursor adapters expect.
			final String[] projection = { "id as _id" };
			Cursor query = builder.query(DatabaseHolder.getInstance().getProductsDatabase(),
					projection, null, null, null, null, sortOrder);
			result = new ArrayList();

			while (query.moveToNext()) {
				final int index = query.getInt(0);
				result.add(index);
			}

			query.close();

			// Wenn kein Anker mitgegeben wird (== ist konkret): direkt rausgehen
			// Wenn ein Anker mitgegeben wird (!= ist nicht konkret):
			// Wenn das Ergebnis der DB-Abfrage eine Liste mit folgender Eigenschaft enthaelt:
			// => Nicht leer: diese direkt zurueckgeben.
			// => Sonst: nochmals versuchen ohne Anker.
			if (TextUtils.isEmpty(anchorNameCopy) || result.size() != 0) {
				break;
			}
			anchorNameCopy = null;
		}

		return result;
	}

	public static boolean hasChildren(final String productId, final int id) {
		final String query = "Select parent from " + getTableName(productId) + " WHERE parent = "
				+ getPageRowId(productId, id);
		final SQLiteDatabase database = DatabaseHolder.getInstance().getProductsDatabase();
		final Cursor childCursor = database.rawQuery(query, null);
		final boolean result = childCursor.moveToFirst();
		childCursor.close();
		return result;
	}

	public static long getPageRowId(final String productId, final int pageId) {
		// page_id is compared against a quoted literal, for example page_id="42".
		final String query = "SELECT id from " + getTableName(productId) + " WHERE page_id=\""
				+ pageId + "\" Limit 1";
		final SQLiteDatabase database = DatabaseHolder.getInstance().getProductsDatabase();
		// -1 when the page has no entry, so hasChildren finds no children for it.
		try {
			// longForQuery throws SQLiteDoneException when the query yields no row.
			return DatabaseUtils.longForQuery(database, query, null);
		} catch (SQLiteDoneException e) {
			return -1;
		}
	}

}
