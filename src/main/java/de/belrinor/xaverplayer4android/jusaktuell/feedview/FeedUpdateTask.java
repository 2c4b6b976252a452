package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.SqlQuery;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedItem;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.search.TermIterator;
import de.belrinor.xaverplayer4android.jusaktuell.search.TermTokenizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Diese Klasse aktualisiert die Feeds.
 *
 */
public class FeedUpdateTask extends AsyncTask {

    /** Tag */
    private static final String TAG = FeedUpdateTask.class.getSimpleName();

    /** Formatiert die Feed-Daten, diese haben ein Format wie "Tue, 20 Mar 2012". */
    private static SimpleDateFormat pubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);

    static {
        // Strict parsing makes malformed pubDates throw ParseException, which leads to date 0
        // being stored instead of a shifted date.
        pubDateFormat.setLenient(false);
    }

    /** Zerlegt Begriffe in einzelne Wörter */
    private static TermTokenizer termSplitter;

    /** Anzahl der neuen Feed-Artikel */
    private int newItemCount = 0;

    /* Spaltenpositionen in der Datenbank */
    private int titleColumn, contentColumn, dateColumn, readColumn, positionColumn, guidColumn, newColumn, sectionColumn,
            linkColumn;

    /** Feed Content Handler */
    private BodyStrippingFilter contentHandler = new BodyStrippingFilter();

    /** XML Reader für die Verarbeitung des Feed-Contents */
    private org.ccil.cowan.tagsoup.Parser xmlReader = createXmlReader(contentHandler);

    /** In den Nachrichten sind einige Sonderzeichen wie "&amp;" ursprünglich für HTML enthalten. */
    private Map entityMap = new HashMap();

    /** Matcher für Entities, wird durch die Entity Map initialisiert */
    private Matcher entityMatcher = null;

    /** Der Client für das Herunterladen der Feed-Inhalte */
    private AndroidHttpClient httpClient = null;

    /** Factory zum Erzeugen von Parsern */
    private XmlPullParserFactory parserFactory = null;

    /** Der XML Parser */
    private XmlPullParser xmlParser = null;

    /** Aktivität, in der die Feeds angezeigt werden */
    private Activity activity = null;

    /** Datenbank in der die Feeddaten gespeichert werden */
    private SQLiteDatabase database = null;

    /** Statement um neue Wörter in das Lexikon einzufügen */
    private SQLiteStatement insertLexiconStatement = null;

    /** Statement um neue Wörter in das WW-Lexikon einzufügen */
    private SQLiteStatement insertWwLexiconStatement = null;

    /**
     * Der Ergebnisstatus des Updates<br>
     * 0 = bereit<br>
     * 1 = aktualisierend<br>
     * 2 = fertig<br>
     * 3 = abgebrochen<br>
     * 4 = Fehler: Feeds konnten nicht geparst werden.<br>
     */
    private int status = 0;

    /** Cache für geparste PubDates. Key ist der Datumstext, Value die Sekunden seit 1970. */
    private HashMap<String, Long> pubDateCache = null;

    /** Listener, der über neue aktualisierte Feed-Inhalte informiert */
    private FeedUpdateListener listener;

    /**
     * Erstellt eine neue Instanz.
     *
     * @param activity
     *            Activity
     * @param listener
     *            Listener für den Fortschritt
     */
    public FeedUpdateTask(Activity activity, FeedUpdateListener listener) {
        // The status values are 0 ready, 1 running, 2 done, 3 cancelled and 4 parse failure;
        // runUpdate only proceeds from 0.
        status = 0;
        this.activity = activity;
        this.listener = listener;

        // If creating the parser fails, xmlParser stays null and the first setInput call in
        // parseFeedItems will throw.
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            xmlParser = parserFactory.newPullParser();
        } catch (XmlPullParserException e) {
        }
    }

    /**
     * Erstellt einen XML Reader. Ein XML Reader parst XML-Dokumente und lässt sie vom entsprechenden Content
     * Handler verarbeiten.
     *
     * @param contentHandler
     *            Handler, der das geparste Dokument verarbeitet
     * @return der XML Reader
     */
    public static org.ccil.cowan.tagsoup.Parser createXmlReader(BodyStrippingFilter contentHandler) {
        org.ccil.cowan.tagsoup.Parser xmlReader = new org.ccil.cowan.tagsoup.Parser();
        try {
            // Namespace processing is switched off for the embedded article HTML; a failure to set
            // the feature is ignored.
            xmlReader.setFeature("http://xml.org/sax/features/namespaces", false);
        } catch (Exception e) {
        }
        xmlReader.setContentHandler(contentHandler);
        return xmlReader;
    }

    /**
     * Führt das Update auf den Feeds aus.
     */
    private Void runUpdate() {
        // Guards against running twice: a task that is running, finished or failed does nothing.
        if (status != 0) {
            return null;
        }
        // Feedprodukte auslesen
        List feedProducts = ProductStore.getValidFeedProducts();
        // Update durchführen
        if (feedProducts.size() == 0) {
            // An empty product list still counts as success, so onPostExecute updates the download
            // timestamp.
            status = 2;
            return null;
        }
        status = 1;
        try {
            // Datenbank holen und Statements für das Lexikon erstellen
            database = DatabaseHolder.getInstance().getFeedsDatabase();
            // "Insert or ignore" lets duplicate words be inserted repeatedly without raising an
            // error.
            insertLexiconStatement = database.compileStatement("insert or ignore into lexikon values(?)");
            insertWwLexiconStatement = DatabaseHolder.getInstance().getProductsDatabase()
                    .compileStatement("insert or ignore into ww_lexikon values(?)");
            // HTTP Client erstellen
            httpClient = AndroidHttpClient.newInstance("MobileXaver");

            // Cache für pubDate
            pubDateCache = new HashMap();

            int currentProduct = 0;
            for (Iterator iterator = feedProducts.iterator(); iterator.hasNext();) {
                Product product = (Product) iterator.next();
                // Abbrechen überprüfen
                if (isCancelled()) {
                    break;
                }
                currentProduct++;
                // Fortschritt an UI Thread publizieren

                publishProgress(new Object[] {
                    status, product, Integer.valueOf(feedProducts.size()),
                    Integer.valueOf(currentProduct), Integer.valueOf(newItemCount)
                });
                // Feed aktualisieren
                updateFeed(product);
            }
            if (!isCancelled()) {
                // The full lexicon is rebuilt only after all feeds have been processed and only
                // when the task was not cancelled.
                Lexicon.startBuild(true);
            }
            status = 2;

        } catch (Exception e) {
            (new StringBuilder()).append("Konnte Feeds nicht aktualisieren: ").append(e);
            e.printStackTrace();
            // Any exception ends all remaining products; feeds that were already committed stay in
            // the database.
            status = 4;
        } finally {
            // Statements und Client schließen
            if (insertLexiconStatement != null && insertWwLexiconStatement != null && httpClient != null) {
                insertLexiconStatement.close();
                insertWwLexiconStatement.close();
                httpClient.close();
            }
        }
        return null;
    }


    /**
     * Parst die Feeditems für ein Produkt.
     *
     * @param product
     *            Feedprodukt
     * @param i
     *            Inserthelfer
     * @param in
     *            Feedinhalt
     * @param feedItems
     *            Die bisherigen Feeditems zum Feed
     * @throws IOException
     *             I/O Fehler
     * @throws SAXException
     *             Inhalt konnte nicht geparst werden
     * @throws XmlPullParserException
     *             Feed konnte nicht geparst werden
     */
    private void parseFeedItems(Product product, DatabaseUtils.InsertHelper i, InputStream in, ArrayList feedItems)
            throws IOException, SAXException, XmlPullParserException {
        // Einlesen anfangen
        xmlParser.setInput(in, null);
        // Aktuelle Werte des Eintrags
        String currentGuid = null, currentContent = null, currentText = null, currentDate = null, currentTitle = null;

        // Ob das <guid> Tag gelesen wurde und damit vor <title>
        boolean guidRead = false;

        // Ob gerade ein <item> Element gelesen wird
        boolean inItem = false;

        // Bis zum ersten Stylesheet bzw. <item> wird nextToken() statt next() verwendet
        boolean useNextToken = true;
        // Position counts items in document order, starting at 1 for the first item; new items get
        // this value.
        int position = 0;
        // Reset for every feed, so progress reports show the count for the previous feed only.
        newItemCount = 0;

        int eventType = xmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
            // Aktuelles Namespace-Prefix
            String currentPrefix = xmlParser.getPrefix();
            // CSS-Stylesheet Anweisung ermitteln
            if (eventType == XmlPullParser.PROCESSING_INSTRUCTION) {
                String text = xmlParser.getText();
                // Only the stylesheet instruction is parsed. Attributes are read as key="value"
                // or key='value' pairs; a value without closing quotes would make substring throw.
                if (text.startsWith("xml-stylesheet ")) {
                    // Parameter des Stylesheets parsen
                    HashMap map = new HashMap();
                    int start = text.indexOf(" ", 0);
                    if (start != -1) {
                        start++;
                        int equalsSign;
                        while ((equalsSign = text.indexOf("=", start)) != -1) {
                            // Key liegt hinter dem letzten Leerzeichen und vor dem '=' Zeichen
                            String key = text.substring(start, equalsSign).trim();
                            equalsSign++;
                            // Value liegt zwischen den " bzw. ' Zeichen, je nachdem welches zuerst kommt
                            int quote1 = text.indexOf("\"", equalsSign);
                            int apostrophe = text.indexOf("'", equalsSign);
                            if (apostrophe != -1 && (quote1 == -1 || apostrophe < quote1)) {
                                quote1 = apostrophe;
                            }
                            int quote2 = text.indexOf(text.charAt(quote1), quote1 + 1);
                            map.put(key, text.substring(quote1 + 1, quote2).trim());
                            // Suche hinter dem Value fortsetzen
                            start = quote2 + 1;
                        }
                    }
                    // Stylesheet-Typ
                    String styleType = (String) map.get("type");
                    // CSS herunterladen, wenn URL vorhanden ist und es sich um ein CSS handelt
                    String cssHref = (String) map.get("href");
                    if (styleType != null && cssHref != null && styleType.equals("text/css")) {
                        downloadStylesheet(product, cssHref);
                    }
                    // After the stylesheet instruction or the first item, next() is used instead
                    // of nextToken(), so comments and other low-level tokens are skipped.
                    useNextToken = false;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                // Tag hat angefangen
                if (xmlParser.getName().equals("item")) {
                    useNextToken = false;
                    inItem = true;
                    // InsertHelper für den neuen Eintrag vorbereiten
                    i.prepareForReplace();
                    // Each item start also begins a new row in the insert helper, so values from
                    // the previous item are not carried over.
                    position++;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Tag ist vollstaendig gelesen
                String currentName = xmlParser.getName();
                // Prefixed end tags are handled only as content:encoded; other prefixed elements
                // are ignored.
                if (currentPrefix != null) {
                    // Inhalt des Eintrags merken
                    if (currentPrefix.equals("content") && currentName.equals("encoded")) {
                        currentContent = currentText;
                    }
                } else if (currentName.equals("item")) {
                    // Eintrag wurde komplett eingelesen und der FeedContent kann eingelesen werden
                    FeedItem feedItem = FeedQueries.findByGuid(feedItems, currentGuid);
                    // Wenn der Eintrag bereits vorhanden ist oder der
                    // Thread gecancelt wurde, abbrechen
                    if (feedItem != null && feedItem.guid.equals(currentGuid) || isCancelled()) {
                        (new StringBuilder())
                                .append("FeedContent-Eintrag bereits vorhanden, FeedContent wird nicht weiter ausgelesen, , title=")
                                .append(currentTitle).append(", pubDate=").append(currentDate).append(", guid=")
                                .append(currentGuid);
                        return;
                    }
                    // A new item is placed at its feed position and marked unread and new; a known
                    // item keeps its stored state.
                    if (feedItem == null) {
                        newItemCount++;
                        i.bind(positionColumn, position);
                        i.bind(readColumn, 0);
                        i.bind(newColumn, 1);
                    } else {
                        i.bind(positionColumn, feedItem.position);
                        i.bind(readColumn, feedItem.read);
                        i.bind(newColumn, feedItem.isNew);
                    }
                    // An item with neither content:encoded nor description gets empty content.
                    if (currentContent == null) {
                        currentContent = "";
                    }
                    StringBuffer stringbuffer = new StringBuffer(currentContent.length());
                    // &quot; &amp; etc ersetzen.
                    entityMatcher.reset(currentContent);
                    while (entityMatcher.find()) {
                        // Each entity key maps to its character, e.g. "&amp;" becomes "&", before
                        // the HTML is parsed as XML.
                        entityMatcher.appendReplacement(stringbuffer, (String) entityMap.get(entityMatcher.group(1)));
                    }
                    entityMatcher.appendTail(stringbuffer);
                    StringReader stringreader = new StringReader(stringbuffer.toString());
                    // Dokument einlesen
                    xmlReader.parse(new InputSource(stringreader));
                    i.bind(contentColumn, contentHandler.writer.toString());
                    // In Datenbank schreiben
                    i.execute();
                    // Wörter indizieren
                    if (!Lexicon.building) {
                        indexTerms(contentHandler.text, insertLexiconStatement, insertWwLexiconStatement);
                    }
                    (new StringBuilder())
                            .append("FeedContent-Eintrag geparst, title=").append(currentTitle).append(", pubDate=")
                            .append(currentDate).append(", guid=").append(currentGuid);
                    inItem = false;
                    currentContent = null;
                    guidRead = false;
                } else if (inItem && currentName.equals("title")) {
                    // Titel lesen
                    currentTitle = currentText;
                    i.bind(titleColumn, currentText);
                    // Wörter indizieren
                    if (!Lexicon.building) {
                        indexTerms(currentText, insertLexiconStatement, insertWwLexiconStatement);
                    }
                    // Titel als Guid verwenden, solange kein Element guid gelesen wurde
                    if (!guidRead) {
                        currentGuid = currentTitle;
                        i.bind(guidColumn, currentGuid);
                    }
                } else if (inItem && currentName.equals("description") && currentContent == null) {
                    // Description als Inhalt verwenden, wenn noch kein Inhalt vorhanden ist
                    currentContent = currentText;
                } else if (inItem && xmlParser.getName().equals("pubDate")) {
                    // PubDate lesen. Das Datum ist in einem anderen Format,
                    // deshalb wird es noch geparst.
                    currentDate = currentText;
                    try {
                        if (!TextUtils.isEmpty(currentDate)) {
                            // Unter gleichem Datum nachschauen
                            Long date = pubDateCache.get(currentDate);
                            if (date == null) {

                                // Seconds since 1970, e.g. "Tue, 20 Mar 2012" at midnight UTC
                                // gives 1332201600. The pattern reads no time or zone, and the
                                // cache avoids parsing the same date again.
                                date = Long.valueOf(pubDateFormat.parse(currentDate).getTime() / 1000);
                                pubDateCache.put(currentDate, date);
                            }
                            // Casting to int limits the value to dates before 2038.
                            i.bind(dateColumn, (int) date.longValue());
                        } else {
                            i.bind(dateColumn, 0);
                        }
                    } catch (ParseException e) {
                        i.bind(dateColumn, 0);
                    }
                } else if (inItem && xmlParser.getName().equals("guid")) {
                    currentGuid = currentText;
                    i.bind(guidColumn, currentGuid);
                    guidRead = true;
                } else if (inItem && xmlParser.getName().equals("link")) {
                    i.bind(linkColumn, currentText);
                } else if (inItem && xmlParser.getName().equals("category")) {
                    i.bind(sectionColumn, currentText);
                }
            } else if ((eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) && inItem) {
                // Only the last text or CDATA event is kept, so text split into several events
                // keeps just its final part.
                currentText = xmlParser.getText();
            }
            // Naechstes Event holen
            if (useNextToken) {
                eventType = xmlParser.nextToken();
            } else {
                eventType = xmlParser.next();
            }
        }
    }

    /**
     * Lädt das CSS eines Produktes herunter und speichert es auf der SD-Karte.
     *
     * @param product
     *            Das Produkt
     * @param cssHref
     *            CSS-Url (kann relativ sein)
     * @throws IOException
     *             Fehler beim Schließen der Streams
     */
    private static void downloadStylesheet(Product product, String cssHref) throws IOException {
        // OuputStream erstellen
        FileOutputStream os = null;
        // InputStream vorbereiten
        InputStream is = null;
        try {
            // Den CSS Link erstellen
            URL baseUrl = new URL(product.feedUrl);
            // A relative href is resolved against the feed URL.
            URL cssURL = new URL(baseUrl, cssHref);
            // File für Ausgabe erstellen
            File cssOutputFile = new File(XaverApplication.cssDir, "product_" + product.id + ".css");
            (new StringBuilder("Lade CSS für FeedContent und schreibe auf SD-Karte, cssURL=")).append(cssURL)
                    .append(", cssOuputFile=").append(cssOutputFile);
            // Erst die Verbindung öffnen, damit ein Fehler dabei die bisherige Datei nicht leert
            is = cssURL.openStream();
            os = new FileOutputStream(cssOutputFile);
            // Schreibe nun in Bloecken in den Ouput-Stream
            byte buff[] = new byte[10240];
            int length;
            while ((length = is.read(buff)) != -1) {
                os.write(buff, 0, length);

            }
            os.flush();
        } catch (Exception e) {
        } finally {
            // CSS-Datei-Stream schließen
            if (is != null) {
                is.close();
            }
            // Schreib-Stream schließen
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Zerlegt einen Begriff in einzelne Wörter und fügt diese in das Lexikon ein.
     *
     * @param term
     *            Stichwort
     * @param insertStmt
     *            SQLiteStatement zum Einfügen
     * @param insertWwStmt
     *            SQLiteStatement zum Einfügen in WW_LEXIKON
     */
    public static void indexTerms(CharSequence term, SQLiteStatement insertStmt, SQLiteStatement insertWwStmt) {
        // The tokenizer is created lazily and shared statically. It holds its iterator as state,
        // so concurrent calls would interfere.
        if (termSplitter == null) {
            if (XaverApplication.getConfig().search.feedSearch.termSplitter == null) {
                throw new IllegalStateException(
                        "Für die Feedsuche wurde kein Term-Splitter in der Konfiguration gesetzt, dieser ist jedoch zwingend erforderlich!");
            }
            termSplitter = new TermTokenizer(XaverApplication.getConfig().search.feedSearch.termSplitter);
        }
        // Splittet den Term per TermTokenizer
        TermTokenizer tokenizer = termSplitter;
        tokenizer.tokenIterator = new TermIterator(tokenizer, term);
        // Null tokens are skipped; all words are stored in lower case.
        for (String token : (Iterable<String>) termSplitter) {
            if (token == null) {
                continue;
            }
            String lower = token.toLowerCase();
            insertStmt.bindString(1, lower);
            // Query ausführen
            insertStmt.executeInsert();
            if (insertWwStmt != null) {
                insertWwStmt.bindString(1, lower);
                // Query ausführen
                insertWwStmt.executeInsert();
            }

        }
        // Iterator freigeben
        termSplitter.tokenIterator = null;
    }

    /**
     * Aktualisiert die Reihenfolge der eingelesenen Feeds.
     * <p>
     * Die Standard "position"-Spalte wird fuer das Ermitteln der Reihenfolge genutzt, da die Feeditems von neu nach
     * alt eingelesen werden.
     * </p>
     */
    private void updatePositions(String tableName, String feedId) {
        // Query vorbereiten zum aktualisieren der Positionen
        String positionQuery = String.format("update %1$s set position = ? where guid = ?", new Object[] {
            tableName
        });
        final SQLiteStatement positionStatement = database.compileStatement(positionQuery);
        // Aktuelle Positionen ermitteln
        final Cursor positionCursor = FeedQueries.queryFeed(database, feedId, new String[] {
            "guid as _id"
        });
        long position = 0;
        while (positionCursor.moveToNext()) {
            // Positions are renumbered 0, 1, 2 and so on in the order returned by queryFeed, after
            // old items have been deleted.
            positionStatement.bindLong(1, position);
            positionStatement.bindString(2, positionCursor.getString(0));
            positionStatement.execute();

            position++;
        }
        positionCursor.close();
        positionStatement.close();
    }

    // AsyncTask Methoden

    /**
     * Führt das Update auf den Feeds aus.
     */
    @Override
    protected Object doInBackground(Object[] arg0) {
        return runUpdate();
    }

    /**
     * Updated den Feedcache mit den neuen Feeds.
     *
     * @param product
     *            das Produkt
     * @throws IOException
     *             bei I/O Fehlern
     * @throws SAXException
     *             bei SAX Parse Error
     * @throws XmlPullParserException
     *             Pull Parsing Error
     */
    private boolean updateFeed(Product product) throws IOException, SAXException, XmlPullParserException {
        boolean updateSuccess = false;
        final URL url = new URL(product.feedUrl);

        final HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        // Any status other than 200 skips the product silently and returns false.
        if (con.getResponseCode() == 200) {
            final InputStream in = con.getInputStream();

            DatabaseUtils.InsertHelper i = null;
            try {
                // Inserts, deletion and renumbering share one transaction, so a cancelled or
                // failed update leaves the table unchanged.
                database.beginTransactionNonExclusive();
                // Each product has its own table named "p<id>_feed".
                String tableName = "p" + product.id + "_feed";
                i = new DatabaseUtils.InsertHelper(database, tableName);

                titleColumn = i.getColumnIndex("title");
                contentColumn = i.getColumnIndex("content");
                dateColumn = i.getColumnIndex("date");
                readColumn = i.getColumnIndex("read");
                positionColumn = i.getColumnIndex("position");
                guidColumn = i.getColumnIndex("guid");
                newColumn = i.getColumnIndex("new");
                sectionColumn = i.getColumnIndex("section");
                linkColumn = i.getColumnIndex("link");
                // Parst die Feeds und fügt diese in die Datenbank ein
                parseFeedItems(product, i, in, FeedQueries.loadFeedItems(database, product.id));

                // Cancelling ends the transaction without marking it successful, which rolls back
                // this feed's inserts.
                if (isCancelled()) {
                    // Transaktion beendet.
                    database.endTransaction();
                } else {
                    (new StringBuilder()).append("Parsen beendet, feedId=").append(product.id);


                    // Löscht nun die alten Feed Items
                    final SqlQuery sqlQuery = XaverApplication.getConfig().settings.feeds.deleteFeeds;
                    if (sqlQuery != null && sqlQuery.sql.length() > 0) {
                        // $NOW$ is replaced with the current time in epoch seconds, matching the
                        // date column.
                        String sql = sqlQuery.sql.replace("$NOW$", String.valueOf(System.currentTimeMillis() / 1000));

                        // Anzahl der zu löschenden Einträge ermitteln
                        final Cursor countCursor = database.query(tableName, new String[] {
                            "guid"
                        }, sql.replace("WHERE", ""), null, null, null, null);
                        // Deletion runs only when at least one row matches.
                        if (countCursor.moveToFirst()) {
                            int anzahl = countCursor.getCount();
                            // Feed Content löschen
                            String deleteSql = "DELETE FROM " + tableName + sql + ";";

                            (new StringBuilder()).append("Lösche Feeds via Konfiguration, anzahl=").append(anzahl)
                                    .append(", deleteSql=").append(deleteSql);
                            database.execSQL(deleteSql);
                        }
                        countCursor.close();
                    }
                    // Positionen nachträglich aktualisieren
                    updatePositions(tableName, product.id);
                    // Transaktion als erfolgreich markieren.
                    database.setTransactionSuccessful();
                }
            } finally {
                if (i != null) {
                    i.close();
                }
                // Wenn noch eine Transaktion offen ist, muss sie hier beendet werden.
                if (database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
                in.close();
                con.disconnect();
            }
            updateSuccess = true;

        }
        return updateSuccess;
    }

    /**
     * Wird aufgerufen, wenn die AsyncTask abgebrochen wurde.
     */
    @Override
    protected void onCancelled() {
        // Runs on the UI thread instead of onPostExecute, so the download timestamp is not
        // updated.
        status = 3;
        Lexicon.cancelBuild();
        listener.onUpdateFinished();
    }

    /**
     * Wird aufgerufen, wenn die AsyncTask ausgefuehrt wurde.
     */
    @Override
    protected void onPostExecute(Object result) {
        (new StringBuilder()).append("Aktualisierung abgeschlossen, status=").append(status);

        if (status == 2) {
            // Erfolgreich
            UserData.updateFeedDownloadTimestamp();
        }
        listener.onUpdateFinished();
    }

    /**
     * Wird vor Ausführung der AsyncTask aufgerufen.
     */
    @Override
    protected void onPreExecute() {
        // HTML Entities auffüllen
        entityMap.put("&amp;", "&");
        entityMap.put("&apos;", "'");
        entityMap.put("&gt;", ">");
        entityMap.put("&lt;", "<");
        entityMap.put("&quot;", "\"");
        // The matcher is built from the map keys, so new entities must be added before this line.
        // Because this runs in onPreExecute, entityMatcher exists before doInBackground.
        entityMatcher = Pattern.compile("(" + TextUtils.join("|", entityMap.keySet()) + ")").matcher("");
        // Resets to ready unless the task is already running.
        if (status != 1) {
            status = 0;
        }
    }

    /**
     * <ul>
     * <li>{@code 0}. Status</li>
     * <li>{@code 1}. Feed product</li>
     * <li>{@code 2}. Size</li>
     * <li>{@code 3}. Current Position</li>
     * <li>{@code 4}. Number of new items</li>
     * </ul>
     *
     * @param values
     *            AsyncTask progress update values
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        // A single value is a bare status update; full progress arrays are handled by the else
        // branch.
        if (values.length == 1) {
            int state = ((Integer) values[0]).intValue();
        } else {
            // Feed Update
            listener.onFeedUpdated((Product) values[1]);
        }
    }

}
