package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import de.belrinor.xaverplayer4android.jusaktuell.AppConfig;
import de.belrinor.xaverplayer4android.jusaktuell.SearchPatternBuilder;
import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.TitledItem;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Lexicon {

	public static final String TAG = Lexicon.class.getSimpleName();

    /**
     * Shared with BuildLexiconThread. It is set only while a build runs, and the build resets it
     * when it ends.
     */
    static volatile boolean cancelled = false;

    public static volatile boolean building = false;

    /**
     * Returns all matching terms from the lexikon and from all sources
     * defined by the search query.
     *
     * @param query
     *            the search query configuration
     * @param columns
     *            which columns to query
     * @param term
     *            the search term
     * @return the cursor on the matching terms, or null if there is
     *         nothing to query
     */
    public static Cursor searchLexicon(SearchFieldConfig query,
            String columns, String term) {

        final String matchMode;
        {
            final String mode = query.patterns.matchMode;
            // "wholeword" is searched as a prefix match here. Every other mode is used unchanged.
            matchMode = mode.equals("wholeword") ? "prefix" : mode;
        }
        final String operator = (String) SearchPatternBuilder.SQL_OPERATORS.get(
                matchMode);
        final String functionFormat = (String) SearchPatternBuilder.SQL_VALUE_FORMATS
                .get(matchMode);

        String value;
        {
            final String stripped = SearchPatternBuilder.stripWildcards(term);
            final String formattedValue = String.format(functionFormat,
                    stripped);
            // The formatted value is quoted and escaped, then spliced into the SQL text in place
            // of the operator's "?", because a UNION query cannot take bind arguments per branch.
            value = DatabaseUtils.sqlEscapeString(formattedValue);
        }
        String where = "WHERE word " + operator + " ";
        where = where.replace("?", value);

        // the limit is applied to the result of the UNION query
        final String limit = String.valueOf(query.wordWheel.limit);

        ArrayList pushedDownQueries = buildSelectQueries(query,
                columns, where);

        // Be sure to search the feeds as well:
        final boolean searchesFeeds = (query == XaverApplication
                .getConfig().search.feedSearch.searchField);
        if (searchesFeeds) {
            final StringBuilder feedQuery = new StringBuilder();
            feedQuery.append("SELECT " + columns + " FROM ");
            // The "feeds." schema prefix only resolves if the feeds database has been attached to
            // the products connection under that name.
            feedQuery.append("feeds.lexikon");
            feedQuery.append(" " + where);
            pushedDownQueries.add(feedQuery.toString());
        }

        final Cursor cursor;
        if (pushedDownQueries.size() == 0) {
            // With no installed products and no feed branch there is nothing to union, so callers
            // must handle a null cursor.
            cursor = null;
        } else {
            final StringBuilder unionQuery = buildUnionQuery(pushedDownQueries,
                    limit);

            cursor = DatabaseHolder.getInstance()
                    .getProductsDatabase().rawQuery(unionQuery.toString(),
                            null);
        }
        return cursor;
    }

    /**
     * Returns all matching terms from the lexikon of a product and role.
     *
     * @param productId
     *            the product
     * @param sortRoleTitle
     *            the role
     * @param columns
     *            which columns to query
     * @param selectionArgs
     *            the search terms; only the first one is used
     * @param matchMode
     *            the match mode
     * @param query
     *            the search query configuration
     * @return the cursor on the matching terms
     */
    public static Cursor queryLexiconWords(String productId,
                                           String sortRoleTitle, String[] columns, String[] selectionArgs,
                                           String matchMode, SearchFieldConfig query) {

        final SQLiteQueryBuilder qb = createQueryBuilder(
                lexiconTableName(productId, sortRoleTitle));

        // build selection and selection args:
        final StringBuilder selection = new StringBuilder();
        final List selectionArgList = new ArrayList();
        // The loop runs exactly once, for index 0, so only selectionArgs[0] is used. An empty
        // array throws ArrayIndexOutOfBoundsException.
        for (int index = 0; index <= 0; index++) {

            String argument = selectionArgs[index];

            if (selection.length() > 0)
                selection.append(" OR ");

            // The match mode may change depending on the argument, for example when it contains
            // wildcards. The resolved mode selects both the operator and the value format.
            matchMode = query.patterns.resolveMatchMode(argument, matchMode);
            final String operator = (String) SearchPatternBuilder.SQL_OPERATORS.get(matchMode);
            selection.append("word").append(operator);
            final String format = (String) SearchPatternBuilder.SQL_VALUE_FORMATS.get(matchMode);
            argument = SearchPatternBuilder.stripWildcards(argument);
            selectionArgList.add(String.format(format, argument));
        }
        final String sel;
        final String[] selArgs;
        if (selection.length() > 0) {
            sel = selection.toString();
            selArgs = (String[]) selectionArgList.toArray(new String[selectionArgList.size()]);
        } else {
            sel = null;
            selArgs = null;
        }

        return qb.query(DatabaseHolder.getInstance().getProductsDatabase(), columns,
                sel, selArgs, null, null, "word ASC");
    }

    public static Cursor queryWwLexicon(String[] columns, String term, String limit) {

        final SQLiteQueryBuilder qb = createQueryBuilder("ww_lexikon");

        qb.appendWhere("word LIKE ");
        // The term is escaped and gets a trailing % for a prefix match: "recht" matches
        // "rechtlich".
        qb.appendWhereEscapeString(term + "%");

        final SQLiteDatabase database = DatabaseHolder.getInstance().getProductsDatabase();
        return qb.query(database, columns,
                        null, null, null, null, "word ASC", limit);
    }

    private static SQLiteQueryBuilder createQueryBuilder(String table) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        return qb;
    }

    /**
     * @param productId the product
     * @param roleTitle the role
     * @return the database table name for the lexikon
     */
    public static String lexiconTableName(String productId,
                                          String roleTitle) {

        // For example, product "7" and role "title" give p7_title_lexikon. Both values go into the
        // table name without escaping.
        return String.format("p%s_%s_lexikon",
                             productId, roleTitle);
    }

    private static StringBuilder buildUnionQuery(
            ArrayList pushedDownQueries, final String limit) {
        // Build the UNION query and combine with pushed down where clauses:
        final StringBuilder unionQuery = new StringBuilder();
        for (final String query : (ArrayList<String>) pushedDownQueries) {
            if (0 < unionQuery.length()) {
                unionQuery.append(" UNION ");
            }
            unionQuery.append(query);
        }
        // LIMIT follows the last SELECT and so applies to the combined UNION result.
        unionQuery.append(" LIMIT " + limit);
        return unionQuery;
    }

    public static void cancelBuild() {
        // Cancellation is only flagged while a build runs, so a stale flag cannot abort a later
        // build.
        if (building) {
            cancelled = true;
        }
    }

    public static void dropLexiconTables(SQLiteDatabase db, String productId) {
        for (Iterator iter = AppConfig.allEntries.iterator();
                iter.hasNext(); ) {
            TitledItem sortRole = (TitledItem) iter.next();
            String tableName = lexiconTableName(productId, sortRole.title);
            // No IF EXISTS: if any role's table is missing, execSQL throws and the remaining
            // tables are not dropped.
            db.execSQL("DROP TABLE main." + tableName);
        }
    }

    /**
     * Starts the build of the lexikon for all libraries.
     *
     * If a build is already running, the new thread ends without doing
     * anything.
     */
    public static void startBuild(boolean includeFeeds) {
        final Thread thread =
                new BuildLexiconThread("BuildWWLexikonThread", includeFeeds);
        thread.start();
    }

    /**
     * Builds a list of queries that can be unioned and pushed down to the
     * lexikon database.
     *
     * @param query
     * @param columns
     * @param where
     * @return list of queries that can be unioned
     */
    private static ArrayList buildSelectQueries(
            SearchFieldConfig query, final String columns,
            final String where) {
        final ArrayList queries = new ArrayList();

        final List products = ProductStore.getInstalledProducts();
        for (final Product product : (List<Product>) products) {
            for (final TitledItem sort : (List<TitledItem>) query.wordWheel.names) {
                final StringBuilder selectProduct = new StringBuilder();
                selectProduct.append("SELECT " + columns + " FROM ");
                selectProduct.append(Lexicon.lexiconTableName(
                        product.id, sort.title));
                selectProduct.append(" " + where);
                queries.add(selectProduct.toString());
            }
        }
        return queries;
    }

}
