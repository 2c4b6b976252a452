/*
 * Keeps one cached read-write connection for each of three SQLite files in
 * XaverApplication.externalDir, known by the names products, account and feeds. The three getters
 * go through openDatabase, which reuses the cached connection unless it is missing, closed or
 * read-only. closeDatabase and closeAll close connections and drop them from the cache, so the
 * next getter opens a fresh one. createTables makes sure the feeds file holds the lexikon table
 * and one p<id>_feed table per feed product. DatabaseHolder hands out a single instance, and the
 * cache methods are synchronized on it.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the products, account and feeds databases.<br>
 * <br>
 * The history database is managed separately by
 * {@link UserDatabaseHolder}.
 */
public class DatabaseManager {

    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Maps a database name to its open SQLiteDatabase; entries are added only by openDatabase and
     * removed only by closeDatabase.
     */
    private Map openDatabases = new HashMap();

    /**
     * Only the three names put here can be opened, since openDatabase takes each file path from
     * this map by name.
     */
    public Map databaseFiles;

    public DatabaseManager() {

        final File dir = XaverApplication.externalDir;

        databaseFiles = new HashMap();
        databaseFiles.put("products", new File(dir, "products.sqlite"));
        databaseFiles.put("account", new File(dir, "account.sqlite"));
        databaseFiles.put("feeds", new File(dir, "feeds.sqlite"));
    }

    public static void attachDatabase(SQLiteDatabase db, String path,
            String name) {

        // Path and alias are both quoted as SQL string literals, so path /x/feeds.sqlite with name
        // feeds gives ATTACH DATABASE '/x/feeds.sqlite' AS 'feeds'. Lexicon.searchLexicon reads
        // feeds.lexikon through the products connection, which needs the feeds file attached under
        // that alias.
        String query = String.format("ATTACH DATABASE %s AS %s",
                DatabaseUtils.sqlEscapeString(path),
                DatabaseUtils.sqlEscapeString(name));
        db.execSQL(query);
    }

    public static boolean tableExists(SQLiteDatabase db, String name) {
        // Counts sqlite_master rows of type table with the given name; table names are unique
        // there, so the result is 0 or 1, and a view or index of that name does not count.
        String query = SQLiteQueryBuilder.buildQueryString(false, "sqlite_master",
                new String[] { "COUNT(1)" },
                "type = ? and name = ?",
                null, null, null, "1");
        long result = DatabaseUtils.longForQuery(db, query,
                new String[] {"table", name});
        return (result > 0);
    }

    /**
     * Opens the given database if it is not open yet or only open
     * read-only.
     *
     * @param name
     * @return the database
     */
    private synchronized SQLiteDatabase openDatabase(String name) {

        SQLiteDatabase db = (SQLiteDatabase) openDatabases.get(name);
        // A read-only handle is replaced as well, so the getters hand out a connection opened for
        // writing.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            File dbfile = (File) databaseFiles.get(name);
            // the message is built but not logged
            String.format("Öffne Datenbank, name=%s, path=%s", name, dbfile);
            // CREATE_IF_NECESSARY makes the file on first use; write-ahead logging lets readers
            // proceed while a writer holds a transaction.
            db = SQLiteDatabase.openDatabase(dbfile.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE
                    | SQLiteDatabase.CREATE_IF_NECESSARY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                    | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            if (!db.enableWriteAheadLogging()) {
                new StringBuilder("Konnte enableWriteAheadLogging nicht auf Datenbank "
                        + "ausführen ausführen, paralleles Ausführen von "
                        + "Queries nicht möglich, "
                        + "path=").append(db.getPath());
            }
            openDatabases.put(name, db);
        }
        return db;
    }

    /**
     * Closes the given database, if open, and forgets it.
     *
     * @param name
     *            database name
     */
    public final synchronized void closeDatabase(String name) {

        SQLiteDatabase database = (SQLiteDatabase) openDatabases.get(name);
        if (database != null && database.isOpen()) {
            database.close();
        }
        // The name is removed even when the connection was already closed, so the next getter
        // reopens it.
        openDatabases.remove(name);
    }

    /**
     * @return the account database (read-write)
     */
    public final synchronized SQLiteDatabase getAccountDatabase() {
        return openDatabase("account");
    }

    /**
     * @return the products base database
     */
    public final synchronized SQLiteDatabase getProductsDatabase() {
        return openDatabase("products");
    }

    /**
     * @return the feeds database (read-write)
     */
    public final synchronized SQLiteDatabase getFeedsDatabase() {
        return openDatabase("feeds");
    }

    /**
     * Ensures that tables of the feeds database exist.
     *
     * Tables are created for installed feeds only and if they don't exist
     * already.
     */
    public final void createTables() {

        // lexikon table of the feeds database
        final SQLiteDatabase feedsDatabase = getFeedsDatabase();
        // word is the primary key, which BuildLexiconThread relies on to skip duplicate words with
        // insert or ignore.
        final String createLexicon =
                "CREATE TABLE IF NOT EXISTS lexikon"
                + "(word TEXT PRIMARY KEY)";
        feedsDatabase.execSQL(createLexicon);
        final String createIndex =
                "CREATE INDEX IF NOT EXISTS lexikon_index ON lexikon(word)";
        feedsDatabase.execSQL(createIndex);

        final SQLiteDatabase accountDatabase = getAccountDatabase();
        final List<Product> products = ProductStore.getFeedProducts();
        for (final Product product : products) {
            new StringBuilder("  Erzeuge FeedContent-Tabelle, wenn noch nicht vorhanden, "
                + "table=").append(String.format("p%1$s_feed", product.id));
            try {
                // For product id 42 this creates p42_feed with guid as primary key. If the id
                // cannot form a table name, execSQL throws, and the product's row is deleted from
                // the account database.
                feedsDatabase.execSQL(
                        String.format("CREATE TABLE IF NOT EXISTS p%s_feed(title TEXT, preview TEXT, content TEXT, date INTEGER, author TEXT, read INTEGER, position INTEGER, guid TEXT PRIMARY KEY ASC, new INTEGER, link TEXT, section TEXT)",
                                product.id));
            } catch (SQLException e) {
                new StringBuilder("  Konnte Tabelle für FeedContent nicht anlegen, "
                    + "da wahrscheinlich die Produkt-ID nicht als Tabellenname "
                    + "genutzt werden konnte, id=").append(product.id);
                new StringBuilder("  FeedContent wird aus der account.sqlite "
                        + "Datenbank gelöscht, id=").append(product.id);
                ProductStore.deleteProductRow(accountDatabase, product.id);
            }
        }
    }

    /**
     * Closes all open databases.
     */
    public final synchronized void closeAll() {

        // The names are copied into an array first because closeDatabase removes entries from the
        // map, which would break iteration over the live key set.
        final Set dbNames = openDatabases.keySet();
        String[] names = (String[]) dbNames.toArray(new String[0]);
        for (String name : names) {
            closeDatabase(name);
        }
    }
}
