/*
 * Creates the user.sqlite database at schema version 1 with a history table and a notes table,
 * each keyed by an autoincrement id and tagged with a product id and page name. Any version change
 * drops both tables and recreates them, so stored history and notes are lost on upgrade.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class UserDatabaseHelper extends SQLiteOpenHelper {
	static final String USERDATABASE_NAME = "user.sqlite";

	UserDatabaseHelper(final Context context) {
		super(context, USERDATABASE_NAME, null, 1);
	}

	@Override
	public final void onCreate(final SQLiteDatabase database) {
		database.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT,product_id TEXT,pagename TEXT,pagetitle TEXT,date INTEGER);");
		database.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT,product_id TEXT,pagename TEXT,pagetitle TEXT,note TEXT,creationdate INTEGER,modifydate INTEGER,syncdate INTEGER);");		
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase database, final int oldVersion,
			final int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS history");
		database.execSQL("DROP TABLE IF EXISTS notes");
		onCreate(database);
	}

}
