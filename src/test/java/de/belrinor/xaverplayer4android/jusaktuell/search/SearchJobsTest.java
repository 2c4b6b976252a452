/*
 * Robolectric tests of the search screen over the installed product 1 and feed 9. signedIn waits
 * for the start sync, the lexicon build and product 1's update entry, and most tests then install
 * product 1 through install(). A test opens the search from the drawer, fills fields and presses
 * Enter via enter(), and reads the outcome as hits(), as found views via find/tap, or as the
 * marked page's HTML. Some tests add lexicon and postings rows directly to the products database
 * to build exact scoring cases. wellFormed parses marked pages as XML to prove that marking kept
 * the markup nested.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import de.belrinor.xaverplayer4android.jusaktuell.OverviewInstall;
import de.belrinor.xaverplayer4android.jusaktuell.AppStart;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.ProductEraseTask;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search (SearX of the shipped configuration) over product 1 (stubs/data/products/1) and feed 9, from the drawer's entry. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Markup the highlighter puts before each marked term; assertions append the term and the
     * closing "</span></a>".
     */
    private static final String HIT = "<a name=\"dtXaverPlayer4iPhoneSearchHitLink\"><span class=\"dtXaverPlayer4iPhoneSearchHit\">";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private SearchFragment search;

    /** Signed in as leser (products 1, 2, feed 9); the start sync of feed 9 and its lexicon build have run. */
    @Before
    public void signedIn() throws Exception {
        app.getSharedPreferences("MobileXaverPreferences", 0).edit().putBoolean("licenseChecked", true).commit();
        Activity splash = AppStart.launch();
        ((EditText) splash.findViewById(R.id.login_input_username)).setText("leser");
        ((EditText) splash.findViewById(R.id.login_input_password)).setText("lesen");
        splash.findViewById(R.id.login_button).performClick();
        // Waits for the main screen's intent instead of a fixed pause.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        main = (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // install() below relies on product 1's update entry, so it is part of what signing in
        // must have produced.
        waitFor(() -> main.syncTask == null && !Lexicon.building && UpdatesDao.findByProductId("1") != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppStart.waitFor(condition, 30000);
    }

    private View find(String text) { return AppStart.find(main.getWindow().getDecorView(), text); }

    /**
     * Climbs from the found text view to the row that is a direct child of the ListView, then
     * clicks that row's position.
     */
    private void tap(String text) throws InterruptedException {
        View row = find(text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
        settle(500);
    }

    /** Installs product 1 from its overview row's update button through the update screen (as ReadingTest does). */
    private void install() throws Exception {
        OverviewInstall.install(main, "1", "Handbuch");
        // One "beispiel" row in ww_lexikon proves that the rebuild has included the installed
        // product.
        waitFor(() -> !Lexicon.building && words("beispiel") == 1); // the word-wheel rebuild the install starts
    }

    private static SQLiteDatabase products() { return DatabaseHolder.getInstance().getProductsDatabase(); }

    private static long words(String word) { return DatabaseUtils.longForQuery(products(), "select count(*) from ww_lexikon where word = ?", new String[] {word}); }

    /** Opens the search screen from the drawer's search entry. */
    private void openSearch() throws InterruptedException {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        settle(500);
        search = (SearchFragment) main.getCurrentFragment();
    }

    /**
     * Index 0 is the name-or-text field and index 1 the field that searches titles, as the tests
     * use them.
     */
    private MultiAutoCompleteTextView field(int index) { return (MultiAutoCompleteTextView) search.fieldTexts.get(index); }

    /** Types the texts into the fields, presses Enter in the first and waits for the search's end. */
    private void enter(String... texts) throws InterruptedException {
        // Only as many fields as texts are set; the others keep their content, so a test passes ""
        // to empty the first field.
        for (int i = 0; i < texts.length; i++) field(i).setText(texts[i]);
        field(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // searchTask stays null when no search starts, as with an empty query, so either state
        // ends the wait.
        waitFor(() -> search.searchTask == null || search.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        settle(300);
    }

    /** The hit list shown: text and score of each row. */
    private List<String> hits() {
        List<String> rows = new ArrayList<>();
        SearchHitsFragment list = (SearchHitsFragment) main.getCurrentFragment();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            ScoredItem item = (ScoredItem) list.getListAdapter().getItem(i);
            rows.add(item.text + score(item.score));
        }
        return rows;
    }

    /**
     * Both shown and expected scores go through this format, so they are compared after the same
     * rounding to three decimals.
     */
    private static String score(double value) { return String.format(" %.3f", value); }

    /**
     * Parsing as XML throws if marking split or crossed tags.
     */
    private static void wellFormed(String html) throws Exception {
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(html.getBytes("UTF-8")));
    }

    @Test
    public void fullTextSearchShowsGroupsHitsAndThePageAtItsFirstMarkedHit() throws Exception {
        install();
        openSearch();
        assertEquals(main.getString(R.string.hint_name_or_text), String.valueOf(field(0).getHint()));
        // "frist" opens the groups screen with the online section, its link and the feed group.
        // The link must start ACTION_VIEW on the configured address with q=frist. In the Handbuch
        // group, Kapitel 2 scores 1 + ln 4 ≈ 2.386.
        enter("frist"); // prefix: "Fristen" in Kapitel 2, "Frist für ..." in the feed
        assertTrue(main.getCurrentFragment() instanceof SearchGroupsFragment);
        for (String row : new String[] {main.getString(R.string.online_search_section_title), "Online nach „frist“ suchen", "Nachrichten"}) assertTrue(row, find(row) != null);
        tap("Online nach „frist“ suchen"); // the configured address with the query, outside the app
        Intent online = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals("http://localhost:8790/search?q=frist", online.getDataString());
        tap("Handbuch");
        assertEquals(List.of("Kapitel 2: Vertiefung" + score(1 + Math.log(4))), hits());
        tap("Kapitel 2: Vertiefung");
        ContentPage page = main.getCurrentContent();
        assertEquals("kapitel2", page.info.guid);
        // The page address ends with the first hit's anchor, so the view opens at that hit.
        assertTrue(page.getUrl().endsWith("#dtXaverPlayer4iPhoneSearchHitLink"));
        assertTrue(page.htmlData, page.htmlData.contains(HIT + "Frist</span></a>en")); // prefix lookup: the prefix is marked
        wellFormed(page.htmlData);
    }

    @Test
    public void postingsScoreByFrequencyWeightAndIefTermsAndFieldsCombineByOperator() throws Exception {
        install();
        // A text word with id 99 is added whose postings give Anhang the raw score 300, well above
        // every computed one.
        products().execSQL("insert into p1_text_lexikon values (99, 'kapitelzahl', 0)");
        products().execSQL("insert into p1_text_postings values (99, X'0306AC02')"); // page 1 once, page 1+3 300 times (two-byte varint)
        openSearch();
        enter("Kapitel"); // text: Kapitel 1 twice, Kapitel 2 and Einführung once of 4 pages; title (weight 5): 2 of 4
        // Worked scores: text = 1 + ln(4/3) ≈ 1.288 because 3 of 4 pages hold the word, title = 5
        // × (1 + ln 2) ≈ 8.466 because 2 of 4 titles hold it, ief = 1 + ln 4 ≈ 2.386. That gives
        // Kapitel 1 ≈ 11.041, Kapitel 2 ≈ 9.753 and Einführung ≈ 2.288, and the list is expected
        // in falling score order.
        double text = 1 + Math.log(4 / 3.0), title = 5 * (1 + Math.log(2)), ief = 1 + Math.log(4);
        assertEquals(List.of("Anhang: Lageplan" + score(300), "Kapitel 1: Grundlagen" + score(2 * text + title),
                "Kapitel 2: Vertiefung" + score(text + title), "Einführung" + score(text + 1)), hits());
        // Going back from the hit list returns to the search screen with its fields, so they can
        // be filled again.
        main.onBackPressed();
        enter("", "vert anhang"); // titles, OR: the exact word counts twice
        assertEquals(List.of("Anhang: Lageplan" + score(2 * ief), "Kapitel 2: Vertiefung" + score(ief)), hits());
        main.onBackPressed();
        enter("Beispiel Baustelle", "vert anhang"); // AND: Kapitel 1 and 2; with the second field only Kapitel 2
        assertEquals(1, hits().size());
        tap("Kapitel 2: Vertiefung"); // the first field's terms are marked, each on its own
        String html = main.getCurrentContent().htmlData;
        assertTrue(html, html.contains(HIT + "Beispiel</span></a> der " + HIT + "Baustelle</span></a>"));
        wellFormed(html);
    }

    @Test
    public void quickSearchLooksAMatchingTextUpAsAWholeWord() throws Exception {
        install();
        // Adds "§ 12" to the title lexicon; a quick search that matches a whole entry must find
        // only that page.
        products().execSQL("insert into p1_title_lexikon values (99, '§ 12', 0)"); // the sample's titles hold no norm
        products().execSQL("insert into p1_title_postings values (99, X'07')"); // page 3 once
        openSearch();
        enter("§ 12"); // the normal search would find Kapitel 1 (its text holds § and 12)
        assertEquals(List.of("Kapitel 2: Vertiefung" + score(1)), hits()); // QuickSearch roles have no weight
    }

    @Test
    public void wordWheelSuggestsForTheFirstFieldAutocompleteForTheSecond() throws Exception {
        install();
        openSearch();
        // Typed text accumulates. " baus" lands after "beisp" and is suggested on as the second
        // term. Picking the first suggestion completes "baus" to "baustelle ", with a trailing
        // space, and starts a search with 2 hits. The second field then draws its suggestions from
        // titles only.
        assertEquals(List.of("beispiel", "beispielausgabe", "beispiele"), suggestions(0, "beisp"));
        assertEquals(List.of("baustelle"), suggestions(0, " baus")); // the second term of the field
        field(0).showDropDown(); // Robolectric's window has no focus to open it by itself
        // AutoCompleteTextView's private mPopup is read by reflection so its first row can be
        // clicked as a tap would.
        java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        assertTrue(((ListPopupWindow) popup.get(field(0))).performItemClick(0)); // tapping the word completes the term and searches
        assertEquals("beisp baustelle ", field(0).getText().toString());
        waitFor(() -> search.searchTask != null && search.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        settle(300);
        assertEquals(2, hits().size());
        main.onBackPressed();
        settle(300);
        assertEquals(List.of("vertiefung"), suggestions(1, "ver")); // titles only: from p1_title_lexikon
    }

    @Test
    public void aPickedWordEndsItsTermSoTheNextTypedTermStandsApart() throws Exception {
        install();
        openSearch();
        // After "baustelle" is picked, the field ends in a space. The "beisp" typed next is
        // therefore a separate term and gets the full prefix suggestions, not ones for a merged
        // word.
        assertEquals(List.of("baustelle"), suggestions(0, "baus"));
        field(0).showDropDown();
        java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        assertTrue(((ListPopupWindow) popup.get(field(0))).performItemClick(0));
        waitFor(() -> search.searchTask != null && search.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        settle(300);
        main.onBackPressed();
        settle(300);
        assertEquals(List.of("beispiel", "beispielausgabe", "beispiele"), suggestions(0, "beisp")); // a term of its own
    }

    /** Types the text at the end of the field; the words its drop-down then offers. */
    private List<String> suggestions(int index, String typed) throws InterruptedException {
        field(index).setSelection(field(index).length()); // the cursor where typing leaves it
        // The text is inserted at the end, and the settle lets the adapter's filter query run
        // before the rows are read.
        field(index).getText().insert(field(index).length(), typed);
        settle(500);
        List<String> words = new ArrayList<>();
        CursorAdapter adapter = (CursorAdapter) field(index).getAdapter();
        // convertToString turns each cursor row into the word the drop-down would insert.
        for (int i = 0; i < adapter.getCount(); i++) words.add(adapter.convertToString((Cursor) adapter.getItem(i)).toString());
        return words;
    }

    @Test
    public void markingSeveralTermsKeepsThePageWellFormed() throws Exception {
        String page = new String(Files.readAllBytes(Paths.get("stubs/data/products/1/pages/kapitel1.xhtml")), "UTF-8");
        // The selected search field configuration supplies the term splitter that the highlighter
        // uses.
        SearchFieldConfig query = XaverApplication.getConfig().search.getSelected();
        XaverApplication.getPageHighlighter().setQuery("Beispiel a", "term"); // "a" is also in the markup marking "Beispiel"
        for (int run = 0; run < 8; run++) { // the patterns come in no fixed order
            String html = XaverApplication.getPageHighlighter().highlight(page, query, query.termSplitter);
            // Each run must mark "Beispiel" inside "Beispiele" and the capital "A" of "Anzeige",
            // and the page must still parse.
            assertTrue(html, html.contains("1.2 " + HIT + "Beispiel</span></a>e") && html.contains("die " + HIT + "A</span></a>nzeige"));
            wellFormed(html);
        }
    }

    @Test
    public void feedSearchFindsArticlesAndMarksTheHit() throws Exception {
        openSearch();
        // Runs without an install: "gericht" comes only from the feed sync. The hit must be marked
        // inside the existing <b> element without breaking it.
        enter("gericht");
        assertEquals(1, hits().size());
        tap("Neues Urteil zum Mietrecht");
        ContentPage article = main.getCurrentContent();
        assertEquals("mietrecht-3", article.info.guid);
        assertTrue(article.htmlData, article.htmlData.contains("<b>" + HIT + "Gericht</span></a></b>"));
        wellFormed(article.htmlData);
    }

    @Test
    public void wordWheelIsRebuiltAfterInstallAndErase() throws Exception {
        assertEquals(1, words("gericht")); // from the feed sync
        assertEquals(0, words("beispiel"));
        install();
        ContentValues expired = new ContentValues(); // long expired: the sign-in's product sync erases it so
        expired.put("validto", 1000L);
        expired.put("eraseon", 2000L);
        ProductStore.updateProductValues("1", expired);
        // The erase task removes the expired product, after which "beispiel" must leave the word
        // wheel while the feed's "gericht" stays.
        new ProductEraseTask(main, ProductStore.getExpiredFeedProducts()).execute();
        waitFor(() -> words("beispiel") == 0 && !Lexicon.building);
        assertEquals(1, words("gericht"));
    }

    @Test
    public void emptyQueryNoHitsAndTimeout() throws Exception {
        install();
        ContentValues word = new ContentValues(); // on 100000 pages: scoring outlasts the timeout
        word.put("lexikon_id", 99);
        // Postings of 100000 bytes attached to a new text word, together with a search timeout of
        // 1, make the search for that word end in a timeout.
        byte[] pages = new byte[100000];
        Arrays.fill(pages, (byte) 3);
        word.put("postings", pages);
        products().insert("p1_text_postings", null, word);
        products().execSQL("insert into p1_text_lexikon values (99, 'zzlang', 0)");
        XaverApplication.getConfig().search.timeout = 1;
        openSearch();
        // An empty query starts no search and leaves the message hidden. "zzzz" shows the
        // nothing-found message and stays on the search screen. "zzlang" shows the timed-out
        // message.
        enter("");
        assertNull(search.searchTask);
        TextView message = main.findViewById(R.id.search_message);
        assertTrue(message.getVisibility() != View.VISIBLE);
        enter("zzzz");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.search_found_nothing), message.getText().toString());
        assertTrue(main.getCurrentFragment() instanceof SearchFragment);
        enter("zzlang");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.search_timed_out), message.getText().toString());
    }
}
