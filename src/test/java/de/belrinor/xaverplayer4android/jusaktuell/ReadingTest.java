/*
 * Exercises the main screen, the navigation drawer and reading pages after a real sign-in. Before
 * each test, the licence check is marked done and the splash signs in as a test user. MainActivity
 * is then built from the intent the splash started. Helpers tap list rows, pick drawer entries and
 * menu options, reach the current content fragment and its web view, install the sample product
 * and fire page links through the web view client. Each acting helper ends by settling, so
 * background work and queued main-thread tasks complete before the next assertion. Screenshots are
 * written as PNG files under target.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPagerAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentViewFragment;
import de.belrinor.xaverplayer4android.jusaktuell.content.VideoViewer;
import com.radaee.reader.PDFLayoutView;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;
import de.belrinor.xaverplayer4android.jusaktuell.data.History;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.feedview.FeedPagerFragment;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.TocFragment;
import de.belrinor.xaverplayer4android.jusaktuell.search.SearchFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Main screen, navigation and reading: from the launcher behind the licence check, signed in at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in the tablet test, because the configuration change finishes the activity and a
     * new one is built from its restart intent.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // With the licence check marked done, the launcher reaches the login form instead of the
        // refusal dialog.
        app.getSharedPreferences("MobileXaverPreferences", 0).edit().putBoolean("licenseChecked", true).commit();
        Activity splash = AppStart.launch();
        ((EditText) splash.findViewById(R.id.login_input_username)).setText("leser");
        ((EditText) splash.findViewById(R.id.login_input_password)).setText("lesen");
        splash.findViewById(R.id.login_button).performClick();
        // Gives the sign-in time to finish and start the next activity, which the line below
        // reads.
        settle(2000);
        History.clearHistory(splash); // earlier tests' pages would reopen on a tablet
        // setup() takes the activity through create, start, resume and visible before the test
        // touches its views.
        main = (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        settle(1000);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Every wait in this class shares a 30-second limit.
        AppStart.waitFor(condition, 30000);
    }

    private View find(String text) {
        return AppStart.find(main.getWindow().getDecorView(), text);
    }

    /** Taps the list row showing the text, as a user does. */
    private void tap(String text) throws InterruptedException {
        View row = find(text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(500);
    }

    private void drawer(int position) throws InterruptedException {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        settle(500);
    }

    private void option(int id) throws InterruptedException {
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id)); // activity, then its fragments
        settle(500);
    }

    private ContentViewFragment content() {
        // In dual-pane layout the content fragment has its own container. On a phone it takes the
        // main fragment container instead.
        return (ContentViewFragment) main.getFragmentManager().findFragmentById(main.dualPane ? R.id.content_view_fragment : R.id.fragment_container);
    }

    private WebView web() {
        // The web view of the pager page currently shown, which is where links are fired and loads
        // are checked.
        return ((ContentPagerAdapter) content().getPagerAdapter()).getCurrentWebView();
    }

    /** Installs the sample product 1 through its overview row's update button and the update screen. */
    private void install() throws Exception {
        OverviewInstall.install(main, "1", "Handbuch");
        settle(500);
    }

    /** Saves the screen as target/NAME.png; a page is drawn as its text, since Robolectric's WebView has no web engine. */
    private void screenshot(String name) throws Exception {
        View root = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size. The class's native graphics mode makes draw()
        // paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        ContentPage page = main.getCurrentContent();
        if (page != null && web().getVisibility() == View.VISIBLE) {
            String html = page.htmlData != null ? page.htmlData : new String(Files.readAllBytes(new File(page.getUrl().substring(7)).toPath()), "UTF-8");
            TextView text = new TextView(main);
            // Drops the head so that style and script text are not drawn as body text.
            text.setText(Html.fromHtml(html.replaceAll("(?s)<head>.*</head>", "")));
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setPadding(24, 24, 24, 24);
            View frame = (View) web().getParent(); // the web view itself is not measured without a web engine
            text.measure(MeasureSpec.makeMeasureSpec(frame.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frame.getHeight(), MeasureSpec.EXACTLY));
            text.layout(0, 0, frame.getWidth(), frame.getHeight());
            int[] at = new int[2];
            frame.getLocationInWindow(at);
            // Moves the canvas to the frame's place in the window, so the text lands where the
            // page is shown.
            canvas.translate(at[0], at[1]);
            text.draw(canvas);
        }
        // The relative path resolves against the test run's working directory.
        try (FileOutputStream png = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void overviewHasASectionPerPublicationTypeWithProductsFeedCountsAndExpiry() throws Exception {
        assertNotNull(find(main.getString(R.string.PublicationType1Display)));
        assertNotNull(find(main.getString(R.string.PublicationType0Display)));
        assertEquals(Color.rgb(166, 166, 166), ((TextView) find("Handbuch")).getCurrentTextColor()); // not installed
        assertNotNull(find("Ausgabe2")); // product 2's subtitle
        // Waits for the start-up feed sync to end with unread articles in product 9; its row then
        // shows that count.
        waitFor(() -> main.syncTask == null && FeedQueries.countUnread("9") > 0);
        settle(300);
        assertNotNull(find(String.valueOf(FeedQueries.countUnread("9"))));
        ContentValues expired = new ContentValues();
        // A validity end of 1000 lies long in the past whether read as seconds or milliseconds, so
        // product 2 shows as expired once the overview is rebuilt.
        expired.put("validto", 1000L);
        ProductStore.updateProductValues("2", expired);
        main.startKioskBuild();
        settle(300);
        // Formatting the validity string with an empty argument and trimming it leaves the fixed
        // label, which must appear somewhere on screen.
        assertTrue(shown().contains(main.getString(R.string.product_valid_to, "").trim()));
        screenshot("reading-overview");
    }

    private String shown() {
        StringBuilder out = new StringBuilder();
        // Gathers the text of every view under the decor view into one string for contains checks.
        AppStart.texts(main.getWindow().getDecorView(), out);
        return out.toString();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackOrUpReturnsToTheOverview() throws Exception {
        // Each row gives a drawer position, the expected action-bar title, and then either the
        // guid of a static page or the class of the fragment shown.
        Object[][] entries = {{2, R.string.contact, "contact"}, {3, R.string.CompanyInfo, "company"}, {4, R.string.bookmarks, BookmarksFragment.class},
                {5, R.string.navigation_history, HistoryFragment.class}, {6, R.string.navigation_search, SearchFragment.class},
                {7, R.string.navigation_settings, SettingsFragment.class}};
        for (Object[] entry : entries) {
            drawer((Integer) entry[0]);
            assertEquals(main.getString((Integer) entry[1]), String.valueOf(main.getActionBar().getTitle()));
            if (entry[2] instanceof String) {
                assertEquals(entry[2], main.getCurrentContent().info.guid);
                assertTrue(shadowOf(web()).getLastLoadedUrl().endsWith("/documents/static/" + entry[2] + ".html"));
            } else {
                assertEquals(entry[2], main.getCurrentFragment().getClass());
            }
            // Even positions 2, 4 and 6 leave with Back; odd positions 3, 5 and 7 leave with the
            // Up button, so both ways home are covered.
            if ((Integer) entry[0] % 2 == 0) main.onBackPressed(); else option(android.R.id.home);
            settle(300);
            // Returning must leave only the overview on the fragment stack, whichever way was
            // used.
            assertEquals(1, main.fragmentStack.fragments.size());
            assertEquals(main.getString(R.string.app_name), String.valueOf(main.getActionBar().getTitle()));
        }
        drawer(1); // home: stays on the overview
        assertTrue(main.getCurrentFragment() instanceof ProductGroupFragment);
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land-xhdpi")
    public void theDrawerScrollsOnALowScreenAndKeepsItsHeaderAndItemRows() throws Exception {
        ListView drawer = main.findViewById(R.id.left_drawer);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(drawer);
        settle(300);
        // At 320dp high in landscape, the drawer's last row cannot be visible before scrolling.
        assertTrue(drawer.getLastVisiblePosition() < drawer.getCount() - 1); // not all rows fit
        for (int step = 0; step < 30; step++) drawer.scrollListBy(40); // the header row scrolls out, its view is recycled
        settle(300);
        // Thirty steps of 40 px scroll 1200 px, enough to bring the last row into view.
        assertEquals(drawer.getCount() - 1, drawer.getLastVisiblePosition());
        assertNotNull(find(main.getString(R.string.navigation_settings)));
        for (int step = 0; step < 30; step++) drawer.scrollListBy(-40);
        settle(300);
        assertEquals(0, drawer.getFirstVisiblePosition());
        // The header scrolled back into view must use its own layout, not a recycled item row.
        assertNull(drawer.getChildAt(0).findViewById(R.id.drawer_item_navigation_caption)); // the header's own layout
        // Child 1 is the first item row, home, with its caption intact after recycling.
        assertEquals(main.getString(R.string.navigation_home), ((TextView) drawer.getChildAt(1).findViewById(R.id.drawer_item_navigation_caption)).getText().toString());
    }

    @Test
    public void staticsAreDownloadedAtStartAndAgainByTheRefreshAction() throws Exception {
        File terms = new File(XaverApplication.staticDir, "terms.html");
        waitFor(terms::isFile); // not shipped: from the statics server
        // Deleting the file makes the refresh action's download visible; otherwise the wait below
        // would pass at once.
        assertTrue(terms.delete());
        option(R.id.action_refresh);
        waitFor(terms::isFile);
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void tabletShowsListAndPageSideBySideRotationKeepsThePageAndAMissingStaticFileIsReported() throws Exception {
        // The sw600dp qualifier selects the dual-pane layout, with list and page side by side.
        assertTrue(main.dualPane);
        assertNotNull(find("Handbuch"));
        assertEquals("start", main.getCurrentContent().info.guid); // the configured start page
        // Drawer position 2 opens the contact page, and the list beside it holds the terms entry.
        drawer(2);
        waitFor(new File(XaverApplication.staticDir, "terms.html")::isFile);
        tap(main.getString(R.string.terms));
        assertEquals("terms", main.getCurrentContent().info.guid);
        // Calling the handler directly makes the activity finish and start itself again. The new
        // instance, built from that intent, must reopen the terms page.
        main.onConfigurationChanged(main.getResources().getConfiguration());
        assertTrue(main.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(500);
        assertEquals("terms", main.getCurrentContent().info.guid);
        screenshot("reading-tablet");
        drawer(2); // a statics entry whose file is not there (yet)
        // The file is deleted after the list is shown, so tapping terms meets a missing file. A
        // toast appears and the contact page stays.
        assertTrue(new File(XaverApplication.staticDir, "terms.html").delete());
        tap(main.getString(R.string.terms));
        assertEquals(main.getString(R.string.static_file_not_downloaded_yet), ShadowToast.getTextOfLatestToast());
        assertEquals("contact", main.getCurrentContent().info.guid);
    }

    private void link(String url) throws InterruptedException {
        // Calls the client's override hook as a click in the page would, because Robolectric's
        // WebView follows no links itself.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        settle(500);
    }

    @Test
    public void tocLevelByLevelOpensAPageThatSwipesOnAndBackMovesTheTocHighlight() throws Exception {
        install();
        tap("Handbuch");
        assertNotNull(find("Kapitel 2: Vertiefung"));
        tap("Kapitel 1: Grundlagen"); // has entries below: the next level
        assertTrue(main.getCurrentFragment() instanceof TocFragment);
        tap("1.1 Begriffe");
        assertEquals("kapitel1", main.getCurrentContent().info.guid);
        // The page body arrives through loadDataWithBaseURL rather than a file URL.
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("<h2 id=\"begriffe\">1.1 Begriffe</h2>")); // inflated from the database
        screenshot("reading-page");
        // Moving the pager one item forward acts as the swipe; in reading order the next page is
        // kapitel2.
        content().pager.setCurrentItem(content().pager.getCurrentItem() + 1); // swipe to the next page in order
        settle(500);
        assertEquals("kapitel2", main.getCurrentContent().info.guid);
        main.onBackPressed();
        settle(500);
        assertTrue(main.getCurrentFragment() instanceof TocFragment);
        // Back returns to the table of contents, where the entry of the page last read, Kapitel 2,
        // is highlighted instead of the entry tapped.
        assertEquals(main.getResources().getColor(R.color.article_selected), ((TextView) find("Kapitel 2: Vertiefung")).getCurrentTextColor());
    }

    @Test
    public void aPageTwoLevelsDownGetsItsTocChainOutermostFirst() throws Exception {
        install();
        ContentValues entry = new ContentValues(); // a third level: Kapitel 2 is listed under 1.1 Begriffe as well
        entry.put("display", "1.1.1 Vertiefung");
        entry.put("page_id", 3);
        entry.put("parent", 3);
        entry.put("anchor", "");
        // The row goes straight into the product's table-of-contents table in the products
        // database, so the next tap sees the deeper chain.
        DatabaseHolder.getInstance().getProductsDatabase().insert("p1_toc", null, entry);
        tap("Handbuch");
        tap("Kapitel 2: Vertiefung");
        main.onBackPressed(); // the TOC is rebuilt down to the page's entry
        settle(500);
        // The title lists the chain outermost first, each level indented by one more space than
        // the one before.
        assertEquals("Handbuch\n Kapitel 1: Grundlagen\n  1.1 Begriffe", tocTitle());
        main.onBackPressed(); // one level up
        settle(500);
        assertEquals("Handbuch\n Kapitel 1: Grundlagen", tocTitle());
    }

    private String tocTitle() {
        return ((TextView) main.getCurrentFragment().getView().findViewById(R.id.list_title)).getText().toString();
    }

    @Test
    public void fontSizeMenuZoomsAndLinksOpenPagesStaticPagesVideosAndTheBrowser() throws Exception {
        install();
        tap("Handbuch");
        tap("Einführung");
        option(R.id.large_sized); // the font-size menu
        // The large size is stored as 130 percent and passed to the page script as Zoom(130).
        assertEquals(130, XaverApplication.prefs.getInt("pref_font_size", 0));
        assertEquals("javascript:Zoom(130)", shadowOf(web()).getLastLoadedUrl());
        link("xaver://localhost/text.xav?pagename=kapitel1");
        assertEquals("kapitel1", main.getCurrentContent().info.guid);
        // A popup link of type static opens a static page by its file name, without the .html
        // extension in the guid.
        link("xaver://localhost/popup.xav?pagename=contact.html&type=static");
        assertEquals("contact", main.getCurrentContent().info.guid);
        main.onBackPressed(); // back to the page the link was on
        settle(500);
        assertEquals("kapitel1", main.getCurrentContent().info.guid);
        link("xaver://localhost/popup.xav?pagename=kapitel2");
        assertEquals("kapitel2", main.getCurrentContent().info.guid);
        // A link with any other scheme leaves the app: the started intent carries the URL as its
        // data.
        link("https://example.org/info");
        assertEquals("https://example.org/info", shadowOf(main).getNextStartedActivity().getDataString());
        link("xaver://localhost/popup.xav?pagename=Intro&type=video");
        Intent video = shadowOf(main).getNextStartedActivity();
        // The video id is taken from the link's page name, lower-cased here from Intro to intro.
        assertEquals("intro", video.getStringExtra("videoId"));
        VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class, video).setup().get();
        // VideoViewer stays open only when the video file exists.
        assertTrue(!viewer.isFinishing()); // documents/videos/intro.mp4 is there
    }

    @Test
    public void backUndoesATextLinkUpClosesTheVideoAndAnAudioLinkWithNoPlayerIsIgnored() throws Exception {
        install();
        tap("Handbuch");
        tap("Einführung");
        link("xaver://localhost/text.xav?pagename=kapitel1");
        assertEquals("kapitel1", main.getCurrentContent().info.guid);
        main.onBackPressed(); // back to the page the link was on
        settle(500);
        assertEquals("start", main.getCurrentContent().info.guid);
        link("xaver://localhost/popup.xav?pagename=Intro&type=video");
        VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Up in the video viewer finishes it.
        viewer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(viewer.isFinishing());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the audio link finds no player and the current page stays.
        shadowOf(app).checkActivities(true); // no app here plays audio
        link("xaver://localhost/popup.xav?pagename=ton.mp3&type=audio");
        assertEquals("start", main.getCurrentContent().info.guid);
    }

    @Test
    public void sharingSendsTheArticleShown() throws Exception {
        waitFor(() -> main.syncTask == null && FeedQueries.countUnread("9") > 0);
        tap("Nachrichten");
        // instantiateItem on a detached FrameLayout yields the first tab's article list without
        // laying out a real pager.
        ListView articles = (ListView) ((FeedPagerFragment) main.getCurrentFragment()).viewPager.getAdapter().instantiateItem(new FrameLayout(main), 0);
        for (int row = 0; row < articles.getCount(); row++) {
            // The list is never laid out, so rows are built through the adapter to read their
            // titles, and the matching row is clicked by its position.
            TextView title = articles.getAdapter().getView(row, null, articles).findViewById(R.id.item_title);
            if (title != null && "Neues Urteil zum Mietrecht".contentEquals(title.getText())) articles.performItemClick(null, row, 0);
        }
        settle(500);
        option(R.id.action_share);
        // Sharing starts a chooser; the send intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Rechtsverlag-News: Neues Urteil zum Mietrecht", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("stärkt die Mieter"));
    }

    @Test
    public void aPdfPageOpensInThePdfViewAndOneThatDoesNotOpenIsReported() throws Exception {
        install();
        tap("Handbuch");
        tap("Anhang: Lageplan (PDF)");
        PDFLayoutView pdf = ((View) web().getParent()).findViewById(R.id.pdfView);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        assertEquals(1, pdf.a.document.b);
        main.onBackPressed();
        settle(500);
        // Overwriting the installed PDF with plain bytes makes the second open fail, which is
        // reported by a toast.
        Files.write(new File(XaverApplication.documentsDir, "1/plan.pdf").toPath(), "kein PDF".getBytes());
        tap("Anhang: Lageplan (PDF)");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Konnte PDF-Datei nicht öffnen"));
    }

    @Test
    public void aPageFailingTheConfiguredDeviceCheckShowsTheErrorPageAndAnUnknownPageIsNotOpened() throws Exception {
        install();
        tap("Handbuch");
        XaverApplication.getConfig().settings.deviceCheck.checkDeviceId = true; // the pages were installed for no device
        tap("Einführung");
        // A page that fails the device check opens the error page, whose title is the
        // page-not-found string.
        assertEquals(main.getString(R.string.page_load_error_page_not_found_title), main.getCurrentContent().info.title);
        XaverApplication.getConfig().settings.deviceCheck.checkDeviceId = false;
        link("xaver://localhost/popup.xav?pagename=kapitel2");
        // An unknown page name opens nothing, so kapitel2 stays the current page.
        link("xaver://localhost/popup.xav?pagename=gibtsnicht");
        assertEquals("kapitel2", main.getCurrentContent().info.guid);
    }
}
