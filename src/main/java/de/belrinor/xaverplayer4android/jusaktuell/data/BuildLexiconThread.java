/*
 * Rebuilds the word-wheel lexicon on a background thread in up to three phases. When asked, it
 * first refills the feeds database's lexikon table from every feed product's titles and parsed
 * content. It then recreates ww_lexikon in the products database from each installed product's
 * per-role lexicon tables, and last copies in the feeds lexikon words and indexes the table.
 * Lexicon.building makes a second thread return at once while one runs, and Lexicon.cancelled, set
 * through Lexicon.cancelBuild, is polled between rows and products. Both flags are reset when the
 * build ends, whether it finished, failed or was cancelled.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.TitledItem;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.feedview.BodyStrippingFilter;
import de.belrinor.xaverplayer4android.jusaktuell.feedview.FeedUpdateTask;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.xml.sax.InputSource;

final class BuildLexiconThread extends Thread {

    /**
     * When false, the feeds lexikon table is left as it is, and its current words are still copied
     * into ww_lexikon in the last phase.
     */
    final boolean includeFeeds;

    BuildLexiconThread(String name, boolean includeFeeds) {
        super(name);
        this.includeFeeds = includeFeeds;
    }

    @Override
    public final void run() {
        // This return sits outside the try, so the finally below does not clear the flags that
        // belong to the build already running.
        if (Lexicon.building)
            return;

        Lexicon.building = true;

        try {
            if (includeFeeds) {
                // One handler and one parser are reused for every row; the handler's text is read
                // right after each parse, before the next one overwrites it.
                final BodyStrippingFilter handler = new BodyStrippingFilter();
                final org.ccil.cowan.tagsoup.Parser xmlReader = FeedUpdateTask.createXmlReader(
                        handler);
                final SQLiteDatabase db =
                        DatabaseHolder.getInstance().getFeedsDatabase();
                // word is the primary key of lexikon (see DatabaseManager.createTables), so insert
                // or ignore drops a word that an earlier title or content already added.
                final String sql = "insert or ignore into lexikon values(?)";
                final SQLiteStatement statement = db.compileStatement(sql);
                // The old words are deleted before and outside the per-product transactions, so
                // they are gone even if every product later fails or the build is cancelled.
                db.execSQL("DELETE FROM lexikon");

                final List products = ProductStore.getFeedProducts();
                for (final Product product : (List<Product>) products) {
                    // A cancel here only leaves the loop; the products phase then throws
                    // CancellationException at its first cancellation check.
                    if (Lexicon.cancelled) {
                        break;
                    }

                    new StringBuilder("Übertrage lexikon-Wörter für Feed, "
                            + "display=").append(product.display);
                    try {
                        // Each feed product gets its own transaction; an exception in one product,
                        // such as a parse failure, is caught below, that product's inserts roll
                        // back and the next product is still indexed.
                        db.beginTransactionNonExclusive();
                        final SQLiteQueryBuilder qb = FeedQueries
                                .createFeedQueryBuilder(product.id);
                        final String[] projection = {
                                "title",
                                "content",
                        };

                        final Cursor cursor = qb.query(db, projection,
                                null, null, null, null,
                                "date DESC, position ASC");
                        // A cancel inside a product leaves the loop and skips
                        // setTransactionSuccessful, so that product's inserts roll back.
                        try {
                            indexLoop:
                            while (cursor.moveToNext()) {
                                if (Lexicon.cancelled) {
                                    break indexLoop;
                                }
                                {
                                    // Column 0 is title and column 1 is content, matching the
                                    // projection above.
                                    final String text = cursor.getString(0);
                                    FeedUpdateTask.indexTerms(text, statement,
                                            null);
                                }
                                {
                                    final String xml = cursor.getString(1);
                                    final InputSource input =
                                            new InputSource(new StringReader(xml));
                                    // The content column holds markup; the parser feeds it to the
                                    // handler, whose text then goes through the same insert
                                    // statement as the title.
                                    xmlReader.parse(input);
                                    FeedUpdateTask.indexTerms(handler.text,
                                            statement, null);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                        if (!Lexicon.cancelled) {
                            db.setTransactionSuccessful();
                        }

                    } catch (CancellationException e) {

                    } catch (Exception e) {

                    } finally {
                        // beginTransactionNonExclusive may itself have thrown, so endTransaction
                        // only runs when a transaction is open; without setTransactionSuccessful
                        // it rolls back.
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                }
                statement.close();
            }

            final SQLiteDatabase db = DatabaseHolder.getInstance()
                    .getProductsDatabase();

            {
                final String table = "ww_lexikon";
                final String DROP_TABLE = "drop table if exists "
                        + table;
                // Dropping and recreating the table empties it and also drops the index made at
                // the end of the previous build, so the create index below does not collide.
                db.execSQL(DROP_TABLE);
                final String columns = "word";
                final String sql = String.format(
                        "create table %1$s (%2$s TEXT PRIMARY KEY)",
                        table, columns);
                db.execSQL(sql);
            }

            final List products = ProductStore.getInstalledProducts();
            // Only the first configured search field decides which roles are copied, through its
            // word-wheel names.
            final SearchFieldConfig query = (SearchFieldConfig) XaverApplication
                    .getConfig().search.searchFields.get(0);
            for (final Product product : (List<Product>) products) {
                for (final TitledItem sort : (List<TitledItem>) query.wordWheel.names) {

                    if (Lexicon.cancelled) {
                        throw new CancellationException();
                    }

                    new StringBuilder("Übertrage Lexikoneinträge ins ww_lexikon, "
                            + "productId=").append(product.id)
                            .append(", role=").append(sort.title);
                    final String table = "ww_lexikon";
                    final String columns = "word";
                    // For product 42 and role title this yields p42_title_lexikon, and the
                    // statement below becomes insert or ignore into ww_lexikon select word from
                    // p42_title_lexikon.
                    final String fromTable = Lexicon.lexiconTableName(
                            product.id, sort.title);
                    final String fromStatement = String.format("select %1$s from %2$s",
                            columns, fromTable);
                    final String sql = String.format("insert or ignore into %1$s %2$s",
                            table, fromStatement);
                    db.execSQL(sql);
                }
            }

            {
                // The feeds words come from a different connection, so they are copied row by row;
                // CONFLICT_IGNORE skips words already taken from a product lexicon.
                final Cursor cursor = FeedQueries.getLexiconWords();
                try {
                    while (cursor.moveToNext()) {
                        if (Lexicon.cancelled) {
                            throw new CancellationException();
                        }

                        final String word = cursor.getString(0);
                        final ContentValues values = new ContentValues();
                        final String column = "word";
                        values.put(column, word);
                        final int onConflict = SQLiteDatabase.CONFLICT_IGNORE;
                        final String table = "ww_lexikon";
                        db.insertWithOnConflict(table, null,
                                values, onConflict);
                    }
                } finally {
                    cursor.close();
                }
            }

            {
                final String columns = "word";
                final String table = "ww_lexikon";
                // The index is built once after all inserts, as ww_lexikon_index on
                // ww_lexikon(word).
                final String sql = String.format("create index %1$s_index on %2$s(%3$s)",
                        table, table, columns);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            // build aborted or cancelled
            return;

        } finally {
            // Clearing cancelled here keeps a cancel aimed at this build from stopping the next
            // one at once.
            Lexicon.building = false;
            Lexicon.cancelled = false;
        }
    }
}
