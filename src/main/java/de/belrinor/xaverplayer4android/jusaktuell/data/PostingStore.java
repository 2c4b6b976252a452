/*
 * Reads and drops the postings tables, one per product and lexicon, named
 * p<product>_<lexicon>_postings. queryPostings takes a cursor of lexicon ids and returns the
 * postings for those ids, joined to their lexicon rows. dropPostingsTables removes one table per
 * configured lexicon entry.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import de.belrinor.xaverplayer4android.jusaktuell.AppConfig;
import de.belrinor.xaverplayer4android.jusaktuell.TitledItem;

import java.util.Iterator;

public final class PostingStore {

	/**
	 * lexiconCursor is read from its current position onwards, column 0 is taken as the id, and
	 * the cursor is not closed here. For example, ids 4 and 9 give "lexikon_id IN (4,9)", while no
	 * ids give "1 = 0". The LEFT JOIN keeps postings that have no matching lexicon row.
	 */
	public static Cursor queryPostings(String productId, String lexiconName, final String[] colList, Cursor lexiconCursor) {
		String lexiconTableName = Lexicon.lexiconTableName(productId, lexiconName);
		String postingsTableName = PostingStore.getPostingsTableName(productId, lexiconName);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(postingsTableName + " p LEFT JOIN " + lexiconTableName +  " l ON p.lexikon_id = l.id");
		StringBuilder sb = new StringBuilder();
		while (lexiconCursor.moveToNext()) {
			if (sb.length() == 0) {
				sb.append("lexikon_id").append(" IN (");
			} else {
				sb.append(",");
			}
			sb.append(lexiconCursor.getLong(0));
		}
		if (sb.length() == 0) {
			sb.append("1 = 0"); // return empty result
		} else {
			sb.append(")");
		}
		SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
		return qb.query(db, colList, sb.toString(), null, null, null, null);
	}

	public static String getPostingsTableName(String productId, String lexikonTitle) {
		return String.format("p%s_%s_postings", productId, lexikonTitle);
	}

	/**
	 * Drops one table for each title in AppConfig.allEntries. A table that does not exist makes
	 * execSQL throw, which ends the loop.
	 */
	public static void dropPostingsTables(SQLiteDatabase db, String productId) {
		for (Iterator it = AppConfig.allEntries.iterator(); it.hasNext(); ) {
			String title = ((TitledItem)it.next()).title;
			db.execSQL("DROP TABLE main." + getPostingsTableName(productId, title));
		}
	}

}
