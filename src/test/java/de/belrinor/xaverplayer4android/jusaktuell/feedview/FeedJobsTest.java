/*
 * Robolectric tests of the news feed of product 9, from sync through the overview, the feed pager
 * and the article screen. Each test starts from a signed-in main screen whose start sync has
 * finished. It then sets FeedServer's static collections to shape the next refresh, triggers the
 * refresh from the menu and waits with synced(). Results are checked as database rows via rows(),
 * as the overview's count via unreadShown(), or as views built through openFeed, page, shown and
 * openArticle. Because FeedServer's collections are static, serverAsShipped empties them after
 * every test.
 */
package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import de.belrinor.xaverplayer4android.jusaktuell.AppStart;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentViewFragment;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.FeedServer;

/** Feeds of the signed-in user "leser" (feed product 9) from the stand-in feed server (stubs/data/feeds/items.txt). */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * Tab-separated item record put into FeedServer.EXTRA_ITEMS under feed id "9". Its guid neu-4
     * sorts between mietrecht-3 and steuerfrist-2 in the guid-ordered assertions below.
     */
    private static final String NEW_ITEM = "neu-4\t0\tRecht\tNeue Meldung\tdescription\t<p>Frisch eingetroffen.</p>";
    private MainActivity main;

    /** Signs in; the main screen's start sync (due: never synced) has run when this returns. */
    @Before
    public void signedIn() throws Exception {
        // commit() writes synchronously, so the flag is already stored when launch() starts the
        // splash activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileXaverPreferences", 0).edit().putBoolean("licenseChecked", true).commit();
        Activity splash = AppStart.launch();
        ((EditText) splash.findViewById(R.id.login_input_username)).setText("leser");
        ((EditText) splash.findViewById(R.id.login_input_password)).setText("lesen");
        splash.findViewById(R.id.login_button).performClick();
        // The main screen's intent exists only once sign-in has completed, so time is given for it
        // before getNextStartedActivity is read.
        AppStart.settle(3000);
        // setup() runs the full activity lifecycle, which starts the start sync that synced() then
        // waits for.
        main = (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        synced();
    }

    /**
     * The collections are static and outlive the test instance; without clearing them, one test's
     * extra, failing or single-quoted feeds would change every later sync. HOLD is not touched
     * here, so a test that locks it must unlock it itself.
     */
    @After
    public void serverAsShipped() {
        FeedServer.EXTRA_ITEMS.clear();
        FeedServer.FAILING.clear();
        FeedServer.SINGLE_QUOTED.clear();
    }

    /**
     * Order matters here. syncTask becomes null when the sync ends, and the settle lets the posted
     * follow-up work run so the lexicon rebuild has begun. Only then is it meaningful to wait for
     * Lexicon.building to turn false; checked earlier, the flag could still read false before the
     * rebuild started.
     */
    private void synced() throws InterruptedException {
        waitFor(() -> main.syncTask == null);
        AppStart.settle(300);
        waitFor(() -> !Lexicon.building); // the word-wheel rebuild the sync starts
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 20 s, and each poll advances the looper through settle.
        // The final assertTrue evaluates the condition once more, so a timeout fails the test
        // instead of returning quietly.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) AppStart.settle(50);
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** The query's rows, columns joined by "|". */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Each column is read with getString, so numeric columns come back as text, for example
        // read 0 as "0". A query with no rows gives an empty list.
        Cursor c = DatabaseHolder.getInstance().getFeedsDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    /** The feed's row in the overview: spinner while it syncs, else the unread count. */
    private View feedRow() {
        // Only the list's laid-out children are searched, so the "Nachrichten" row must be among
        // them; the loop has no exit other than finding it.
        ListView list = ((ListFragment) main.getCurrentFragment()).getListView();
        for (int i = 0; ; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Nachrichten".contentEquals(title.getText())) return list.getChildAt(i);
        }
    }

    private String unreadShown() {
        TextView count = feedRow().findViewById(R.id.count);
        // View.VISIBLE is 0, so "spinner 0" means the count is hidden and the progress spinner
        // shows; any other number is the spinner's own visibility code.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "spinner " + feedRow().findViewById(R.id.progressSpinner).getVisibility();
    }

    private ViewPager openFeed() throws InterruptedException {
        View row = feedRow();
        ListView list = (ListView) row.getParent();
        // Clicks with the row's adapter position, as a tap would. The settle lets the fragment
        // change complete, so getCurrentFragment returns the FeedPagerFragment.
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppStart.settle(300);
        return ((FeedPagerFragment) main.getCurrentFragment()).viewPager;
    }

    /** A page (tab) of the feed view as the pager builds it. */
    private ListView page(ViewPager pager, int index) {
        // instantiateItem into a throwaway FrameLayout builds the page without the pager having to
        // lay it out. Index 2 is the unread page, as asserted by its title in the tab test.
        return (ListView) pager.getAdapter().instantiateItem(new FrameLayout(main), index);
    }

    /** Its rows: date section texts and titles ("*" = bold). */
    private static List<String> shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build every row fresh. Rows without item_title
            // are date section headers, whose whole view is the TextView. Bold is detected by
            // identity with the shared robotoBold typeface.
            View view = adapter.getView(i, null, list);
            TextView title = view.findViewById(R.id.item_title);
            shown.add(title == null ? ((TextView) view).getText().toString()
                    : title.getText() + (title.getTypeface() == XaverApplication.robotoBold ? "*" : ""));
        }
        return shown;
    }

    /** Opens the article of the feed view's "all" page at this row; returns the article screen. */
    private ContentViewFragment openArticle(int row) throws InterruptedException {
        // The position counts section rows too, so row 1 is the first item below the date header
        // at row 0. The null view is enough for the click.
        page(openFeed(), 0).performItemClick(null, row, 0);
        AppStart.settle(500);
        return (ContentViewFragment) main.getCurrentFragment();
    }

    /**
     * After the start sync, the server's three items hold positions 0 to 2, all unread. Content is
     * compared with newlines trimmed, and the stylesheet must be byte-equal to
     * stubs/data/feeds/feed.css. Of the three probed words, only "gericht" and "mietrecht" may be
     * in the lexicon. The products database's word wheel holds "gericht" exactly once, no download
     * is due any longer, and the overview counts 3 unread.
     */
    @Test
    public void syncAtStartStoresItemsStylesheetAndWordsAndPurgesOldItems() throws Exception {
        assertEquals(List.of("mietrecht-3|0|0|Recht", "steuerfrist-2|1|0|Steuern", "hinweis-1|2|0|Recht"),
                rows("select guid, position, read, section from p9_feed order by position"));
        assertEquals(List.of("<p>Das <b>Gericht</b> stärkt die Mieter bei der Minderung.</p>"),
                rows("select trim(content, char(10)) from p9_feed where guid = 'mietrecht-3'"));
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/feeds/feed.css").toPath()), "UTF-8"),
                new String(Files.readAllBytes(new File(XaverApplication.cssDir, "product_9.css").toPath()), "UTF-8"));
        assertEquals(List.of("gericht", "mietrecht"), rows("select word from lexikon where word in ('gericht', 'mietrecht', 'archiv') order by word"));
        assertEquals(1, DatabaseUtils.longForQuery(DatabaseHolder.getInstance().getProductsDatabase(), "select count(*) from ww_lexikon where word = 'gericht'", null));
        assertFalse(UserData.isFeedDownloadDue());
        assertEquals("3", unreadShown());
    }

    /**
     * The stylesheet is deleted first, and the assertion proves it existed after the start sync.
     * Its reappearance after the refresh then shows that the single-quoted instruction was read,
     * while neu-4 shows the refresh itself went through.
     */
    @Test
    public void aStylesheetInstructionWithSingleQuotesIsReadToo() throws Exception {
        File css = new File(XaverApplication.cssDir, "product_9.css");
        assertTrue(css.delete());
        FeedServer.SINGLE_QUOTED.add("9");
        FeedServer.EXTRA_ITEMS.put("9", NEW_ITEM);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        synced();
        assertEquals(List.of("hinweis-1", "mietrecht-3", "neu-4", "steuerfrist-2"), rows("select guid from p9_feed order by guid"));
        assertTrue(css.isFile());
    }

    /**
     * steuerfrist-2 is marked read before the refresh. A refresh must keep that state and add
     * neu-4 unread, giving 3 unread: hinweis-1, mietrecht-3 and neu-4.
     */
    @Test
    public void refreshShowsProgressThenTheUnreadCountAndAddsOnlyNewItems() throws Exception {
        FeedQueries.markRead("9", "steuerfrist-2");
        FeedServer.EXTRA_ITEMS.put("9", NEW_ITEM);
        // While HOLD is locked the server does not answer, which keeps the sync running long
        // enough to see the spinner. The finally block unlocks it even if an assertion fails, so
        // synced() and later tests are not blocked.
        FeedServer.HOLD.lock();
        try {
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            // Waits until the main screen reports feed 9 as its current product before the
            // overview row is read.
            waitFor(() -> main.isCurrentProduct("9"));
            AppStart.settle(300);
            assertEquals("spinner 0", unreadShown());
        } finally {
            FeedServer.HOLD.unlock();
        }
        synced();
        assertEquals(List.of("hinweis-1|0", "mietrecht-3|0", "neu-4|0", "steuerfrist-2|1"), rows("select guid, read from p9_feed order by guid"));
        assertEquals("3", unreadShown());
    }

    @Test
    public void aKnownItemEndsTheParse() throws Exception {
        // Deleting hinweis-1 locally and refreshing shows the effect of a known item. The new
        // neu-4 is added, but hinweis-1 is not stored again, because parsing stops at an item
        // already in the table.
        DatabaseHolder.getInstance().getFeedsDatabase().delete("p9_feed", "guid = ?", new String[] {"hinweis-1"});
        FeedServer.EXTRA_ITEMS.put("9", NEW_ITEM);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        synced();
        assertEquals(List.of("mietrecht-3", "neu-4", "steuerfrist-2"), rows("select guid from p9_feed order by guid"));
    }

    @Test
    public void anItemWithoutContentIsStoredEmpty() {
        // The pipe is followed by nothing, so the item is stored with its title and empty content.
        assertEquals(List.of("Hinweis ohne Text|"), rows("select title, trim(content, char(10)) from p9_feed where guid = 'hinweis-1'"));
    }

    @Test
    public void aServerErrorSkipsThatFeed() throws Exception {
        // A second feed, product 10, is registered in the account database, and createTables makes
        // p10_feed exist for it. With feed 9 failing, feed 9 keeps its 3 unread items without
        // neu-4, while feed 10 still gets its item.
        ContentValues feed = new ContentValues();
        feed.put("id", "10");
        feed.put("display", "Arbeitsrecht");
        feed.put("type", "0");
        feed.put("feedurl", "https://localhost:8791/feeds/10.xml");
        DatabaseHolder.getInstance().getAccountDatabase().insert("products", null, feed);
        DatabaseHolder.getInstance().createTables();
        FeedServer.FAILING.add("9");
        FeedServer.EXTRA_ITEMS.put("9", NEW_ITEM);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        synced();
        assertEquals(3, FeedQueries.countUnread("9"));
        assertEquals(List.of("arbeitsrecht-1"), rows("select guid from p10_feed"));
    }

    @Test
    public void feedViewShowsAllReadAndUnreadTabsWithDateSectionsAndUnreadInBold() throws Exception {
        // With steuerfrist-2 read, the "all" page has 6 rows: three date headers at 0, 2 and 4,
        // and the items at 1, 3 and 5, with the unread ones bold. The read page has 2 rows, one
        // header and steuerfrist-2. The unread page has 4 rows, two headers and two items. The
        // first header is today's date in FULL format.
        FeedQueries.markRead("9", "steuerfrist-2");
        ViewPager pager = openFeed();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.feed_filter_unread), pager.getAdapter().getPageTitle(2));
        List<String> all = shown(page(pager, 0));
        assertEquals(6, all.size());
        assertEquals(List.of("Neues Urteil zum Mietrecht*", "Frist für die Steuererklärung", "Hinweis ohne Text*"), List.of(all.get(1), all.get(3), all.get(5)));
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()), all.get(0));
        assertEquals(2, shown(page(pager, 1)).size());
        assertEquals(4, shown(page(pager, 2)).size());
    }

    @Test
    public void openingAnArticleShowsItThroughTheTemplateMarksItReadAndSwipesToTheNext() throws Exception {
        // Row 1 of the "all" page is mietrecht-3. Its page must come from the template with the
        // relative product stylesheet link, the h1 title and the stored content. Opening the page
        // stores read = 1.
        ContentViewFragment article = openArticle(1);
        ContentPage shown = article.getCurrentContent();
        assertEquals("mietrecht-3", shown.info.guid);
        assertTrue(shown.htmlData, shown.htmlData.contains("href=\"css/product_9.css\"") && shown.htmlData.contains("<h1 class=\"title\">Neues Urteil zum Mietrecht</h1>")
                && shown.htmlData.contains("<b>Gericht</b>"));
        assertEquals(List.of("1"), rows("select read from p9_feed where guid = 'mietrecht-3'"));
        // Switching pages without animation shows steuerfrist-2, and showing it marks that item
        // read as well.
        article.pager.setCurrentItem(1, false);
        AppStart.settle(300);
        assertEquals("steuerfrist-2", article.getCurrentContent().info.guid);
        assertEquals(List.of("1"), rows("select read from p9_feed where guid = 'steuerfrist-2'"));
    }

    @Test
    public void sharingAnArticleFillsTheEmailTemplate() throws Exception {
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. The subject is the fixed
        // prefix plus the title. The text holds the content without its tags, as "Das Gericht"
        // shows without <b>, and the article's address.
        openArticle(1);
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Rechtsverlag-News: Neues Urteil zum Mietrecht", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Das Gericht stärkt die Mieter") && text.contains("https://localhost:8791/articles/mietrecht-3"));
    }
}
