package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Md5Hasher;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.NetworkChecker;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Speichert verschiedene Werte unter Schlüsseln in der Datenbank.
 * Passwort, <code>sec</code> und die Zeitstempel werden in den Preferences gespeichert.
 */
public class UserData {
	/**
	 * Keys listed in secureKeys are kept in SharedPreferences. All other keys go to the userdata
	 * table.
	 */
	public static final String TAG = UserData.class.getSimpleName();

	public static final String sortOrder = null;

	public static final String[] columns = { "key", "value" };

	//@formatter:off
	private static final Set secureKeys = new HashSet(
		Arrays.asList(
			new String[] {
					"password",
					"sec",
					"lastLogin",
					"feedDownloadTimestamp"
			}
		)
	);
	//@formatter:on

	public static String getValue(final String key) {
		String result = null;
		if (secureKeys.contains(key)) {
			result = XaverApplication.prefs.getString(key, null);
		} else {
			SQLiteDatabase database = DatabaseHolder.getInstance().getAccountDatabase();

			Cursor query = database.query("userdata", columns, "key = ?", new String[] { key }, null,
					null, sortOrder);
			if (query.moveToFirst()) {
				result = query.getString(1);
			}

			query.close();
		}
		return result;
	}

	public static void setValue(final String key, final String value) {
		if (secureKeys.contains(key)) {
			SharedPreferences.Editor edit = XaverApplication.prefs.edit();
			if ("password".equals(key)) {
				// Passwort ("password") hashen und in Grossbuchstaben speichern.
				final String hashedPassword = new Md5Hasher().hash(value).toUpperCase();
				edit.putString("password", hashedPassword);

				// Sicherheitscode («sec») aus dem Passwort ableiten und speichern.
				String sec = hashPassword(value);
				edit.putString("sec", sec);
			} else if ("sec".equals(key)) {
				// sec can only be derived from the password.
				throw new IllegalArgumentException("sec kann nicht gesetzt werden.");
			} else {
				edit.putString(key, value);
			}
			// commit writes synchronously before returning.
			edit.commit();
		} else {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			SQLiteDatabase database = DatabaseHolder.getInstance().getAccountDatabase();
			// A row that clashes on a unique column is replaced instead of failing.
			database.insertWithOnConflict("userdata", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public static boolean isLoginDataSaved() {
		final boolean persistLoginPref = XaverApplication.prefs
				.getBoolean("pref_save_logindata", true);
		final boolean userAndPasswordExisting = !TextUtils.isEmpty(getValue("login"))
				&& !TextUtils.isEmpty(getValue("password"));
		return persistLoginPref && userAndPasswordExisting;
	}

	/**
	 * @return <code>true</code> unter folgenden Bedingungen: Der Benutzer ist lt. config ein
	 *         Vollnutzer. Seit der letzten Anmeldung wurde die maximale Sitzungsdauer
	 *         überschritten. Es ist eine Internetverbindung vorhanden.
	 */
	public static boolean isSessionExpired(final Context context) {
		// With no or reset lastLogin, getLong gives 0, so the session counts as expired whenever
		// authentication is enabled and a connection exists.
		return XaverApplication.getConfig().isAuthenticationEnabled()
				&& !(new Date().getTime() < getLong("lastLogin") + XaverApplication.getConfig().authentication.preserveLoginStateMillis)
				&& NetworkChecker.isConnected(context);

	}

	/**
	 * @return ob seit dem letzten Feed-Download das konfigurierte Intervall abgelaufen ist.
	 */
	public static boolean isFeedDownloadDue() {
		// timestamp of the next due feed download
		final long feedDownloadTimestamp = getLong("feedDownloadTimestamp")
				+ XaverApplication.getConfig().settings.feeds.refreshPause.seconds * 1000;
		return new Date().getTime() > feedDownloadTimestamp;
	}

	private static long getLong(final String key) {
		long result = 0;
		try {
			// A missing value gives parseLong(null), which throws NumberFormatException. That case
			// also yields 0.
			result = Long.parseLong(getValue(key));
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	public static boolean getBoolean(final String key) {
		// True only for "true", ignoring case. null and anything else give false.
		return new Boolean(getValue(key));
	}

	public static String hashPassword(final String password) {
		String hashedPassword;
		// Sicherheitscode: Hash von (Passwort+id) bzw. Passwort, in Grossbuchstaben
		if (XaverApplication.getConfig().authentication.hashPasswordWithAppSecret) {
			// The app secret is appended before hashing, so sec changes if the secret or this
			// setting changes.
			hashedPassword = new Md5Hasher().hash(password + XaverApplication.getConfig().general.app.secret)
					.toUpperCase();
		} else {
			hashedPassword = new Md5Hasher().hash(password).toUpperCase();
		}
		return hashedPassword;
	}

	public static void updateFeedDownloadTimestamp() {
		setValue("feedDownloadTimestamp", String.valueOf(new Date().getTime()));
	}

	public static void clearCredentials() {
		SharedPreferences.Editor edit = XaverApplication.prefs.edit();
		// login and lastLogin are kept. Only password and sec are removed.
		edit.remove("password");
		edit.remove("sec");
		edit.commit();
	}

	/**
	 * Setzt den Zeitpunkt der letzten Anmeldung zurück.
	 */
	public static void resetLastLogin() {
		// 0 makes isSessionExpired report an expired session.
		setValue("lastLogin", String.valueOf(0l));
	}
}
