/*
 * Creates the user database helper on the first call and returns that same helper afterwards;
 * later contexts go unused.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserDatabaseHolder {

	private static SQLiteOpenHelper instance;

	public static SQLiteOpenHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new UserDatabaseHelper(context );
		}
		return instance;
	}
}
