/*
 * Drives MainActivity through bookmarks, reading history, settings and erasing and restoring
 * products the way a user would: it taps list rows, picks option items and presses dialog buttons,
 * then checks toasts, shown texts and the stores. Each test starts from signIn, which launches the
 * app and opens MainActivity from the intent that the login screen starts. The helpers find views
 * by their shown text, so a changed label breaks the tests. After each action they call settle, so
 * the main looper and background threads can catch up before the next assertion.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPagerAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentViewFragment;
import de.belrinor.xaverplayer4android.jusaktuell.data.*;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks, history, settings, erasing and restoring products: from the launcher behind the licence check, signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookmarksHistorySettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void signIn() throws Exception { // as ReadingTest
        // Marks the licence as already checked before the launch, so the launch goes on past the
        // licence check to the login screen whose fields are filled below.
        app.getSharedPreferences("MobileXaverPreferences", 0).edit().putBoolean("licenseChecked", true).commit();
        Activity splash = AppStart.launch();
        ((EditText) splash.findViewById(R.id.login_input_username)).setText("leser");
        ((EditText) splash.findViewById(R.id.login_input_password)).setText("lesen");
        splash.findViewById(R.id.login_button).performClick();
        // Gives the login's work two seconds on the main looper, so the next activity has been
        // started before it is read below.
        settle(2000);
        // Clears the history before MainActivity opens, so the history counts asserted later hold
        // only the pages this test reads.
        History.clearHistory(splash);
        // Builds MainActivity from the intent that the login click started, so the tests hold this
        // activity directly.
        main = (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        settle(1000);
    }

    /**
     * Waits up to 30 seconds, long enough for erases and syncs that run on background threads.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppStart.waitFor(condition, 30000);
    }

    private View find(String text) {
        return AppStart.find(main.getWindow().getDecorView(), text);
    }

    /**
     * Climbs from the TextView with the text up to the view that is a direct child of a ListView,
     * which is the view that item clicks and context menus take. It fails with the text as its
     * message when no shown view has that text.
     */
    private View row(String text) {
        View row = find(text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return row;
    }

    /**
     * Clicks the row through its ListView at the position the list reports for it, so the list's
     * item click listener runs as it would on a real tap.
     */
    private void tap(String text) throws InterruptedException {
        View row = row(text);
        ((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
        settle(500);
    }

    /** Long-presses the row (a long press shows the row's context menu) and picks the menu entry. */
    private void longPress(String text, int item) throws InterruptedException {
        View row = row(text);
        assertTrue(((ListView) row.getParent()).showContextMenuForChild(row));
        settle(300);
        // The context menu shows as an AlertDialog whose list items are MenuItems. The entry with
        // the given id is clicked by its position; if no entry matches, nothing is clicked and the
        // later assertions fail.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) items.performItemClick(null, i, i);
        }
        settle(500);
    }

    /**
     * Clicks the drawer entry at this position. The tests below use 2 for a static page, 4 for
     * bookmarks, 5 for history and 7 for settings.
     */
    private void drawer(int position) throws InterruptedException {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        settle(500);
    }

    private void option(int id) throws InterruptedException {
        // Hands the item to the activity as the options panel would, without opening the menu.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        settle(500);
    }

    private void press(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle(500);
    }

    private ContentViewFragment content() {
        return (ContentViewFragment) main.getCurrentFragment();
    }

    private String page() {
        // The guid of the content shown now, such as start, kapitel1 or kapitel2 for the first
        // pages of product 1.
        return main.getCurrentContent().info.guid;
    }

    /** The options menu the screen in front offers: its title of the item. */
    private String menu(int item) {
        // Builds a fresh menu and lets the fragment in front fill it, so null means that the
        // fragment does not offer the item in its current state.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        main.getCurrentFragment().onCreateOptionsMenu(menu, main.getMenuInflater());
        return menu.findItem(item) == null ? null : menu.findItem(item).getTitle().toString();
    }

    private EditText note() {
        // The note field of the newest dialog, which is the bookmark dialog when this is called
        // after the bookmark option.
        return ShadowDialog.getLatestDialog().findViewById(R.id.bookmark);
    }

    /** Installs product 1 through its row's update button and the update screen (as ReadingTest), opens its first page. */
    private void openFirstPage() throws Exception {
        OverviewInstall.install(main, "1", "Handbuch");
        settle(500);
        // After the install, the product row and then its first chapter row are tapped by their
        // titles.
        tap("Handbuch");
        tap("Einführung");
        assertEquals("start", page());
    }

    private void bookmark(String note) throws InterruptedException {
        // Opens the bookmark dialog through the options item, types the note and saves it with the
        // positive button.
        option(R.id.action_bookmark);
        note().setText(note);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void aBookmarkWithANoteIsAddedFromAPageListedOpenedEditedAndDeleted() throws Exception {
        openFirstPage();
        // Before a bookmark exists the item reads add; after saving it reads edit, which shows
        // that the page finds its bookmark.
        assertEquals(main.getString(R.string.add_bookmark), menu(R.id.action_bookmark));
        bookmark("Wichtig");
        assertEquals(main.getString(R.string.toast_bookmark_created), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.edit_bookmark), menu(R.id.action_bookmark));
        option(R.id.action_home);
        // Home and then drawer entry 4 list the bookmarks, where the note is the row's text.
        drawer(4);
        assertNotNull(find("Wichtig"));
        tap("Wichtig");
        assertEquals("start", page());
        // Back leaves the opened page for the bookmark list, whose rows take the context menu
        // below.
        main.onBackPressed();
        settle(300);
        longPress("Wichtig", R.id.edit_bookmark);
        assertEquals("Wichtig", note().getText().toString());
        note().setText("Sehr wichtig");
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(find("Sehr wichtig"));
        longPress("Sehr wichtig", R.id.delete_bookmark);
        assertEquals(main.getString(R.string.bookmark_deleted), ShadowToast.getTextOfLatestToast());
        // Deleting the only bookmark leaves the empty-list text.
        assertNotNull(find(main.getString(R.string.no_bookmarks_available)));
    }

    @Test
    public void theBookmarkDialogStaysOpenWhenTheScreenIsRecreatedAndClosesWhenItIsRestoredLater() throws Exception {
        openFirstPage();
        option(R.id.action_bookmark);
        note().setText("Wichtig");
        main.recreate(); // as a changed system setting does
        settle(500);
        // recreate makes a new MainActivity, which the application holds in mainActivity; the old
        // field would still point to the destroyed one.
        main = ((XaverApplication) app).mainActivity;
        // The dialog and the note typed into it survive the recreation.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Wichtig", note().getText().toString());
        Bundle state = new Bundle(); // the process is killed with the dialog open, the screen restored later
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        // A new activity built from the saved state stands for the restored process, and the
        // message dialog fragment must not come back with it.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        settle(500);
        assertNull(main.getFragmentManager().findFragmentByTag(MessageDialogFragment.TAG));
    }

    @Test
    public void anEmptyNoteStillMakesABookmarkThatThePageCanDelete() throws Exception {
        openFirstPage();
        bookmark("");
        // The bookmark is stored with an empty text rather than skipped.
        long id = NoteStore.findNoteIdByPage(main, "start");
        assertEquals("", NoteStore.getNoteText(main, id));
        option(R.id.action_bookmark); // now with a delete button
        assertEquals("", note().getText().toString());
        // In the edit dialog the negative button deletes the bookmark.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(NoteStore.hasNote(main, id));
        assertEquals(main.getString(R.string.add_bookmark), menu(R.id.action_bookmark));
    }

    @Test
    public void pagesReadAreRecordedAndTheHistoryListOpensOneAndIsClearedAfterConfirmation() throws Exception {
        openFirstPage();
        // Moving one page on records a second history entry, so the history list has two rows.
        content().pager.setCurrentItem(content().pager.getCurrentItem() + 1);
        settle(500);
        assertEquals("kapitel1", page());
        option(R.id.action_home);
        drawer(5);
        assertEquals(2, ((HistoryFragment) main.getCurrentFragment()).getListView().getCount());
        tap("Einführung");
        assertEquals("start", page());
        main.onBackPressed();
        settle(300);
        option(R.id.action_delete_history);
        press(AlertDialog.BUTTON_NEGATIVE); // cancel
        assertEquals(2, ((HistoryFragment) main.getCurrentFragment()).getListView().getCount());
        option(R.id.action_delete_history);
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(find(main.getString(R.string.no_history_available)));
        assertNull(menu(R.id.action_delete_history)); // an empty history offers no clearing
    }

    @Test
    public void aHistoryRowTappedAfterScrollingIsTheOneMarked() throws Exception {
        // Twenty entries that alternate between two pages, more than the screen shows, so the list
        // must scroll.
        for (int i = 1; i <= 20; i++) History.addOrUpdateEntry(main, null, i % 2 == 0 ? "contact.html" : "company.html", "Seite " + i);
        drawer(5);
        ListView list = ((HistoryFragment) main.getCurrentFragment()).getListView();
        list.setSelection(10); // scrolled down
        settle(300);
        // Takes the last visible row after scrolling; the colour is then checked on this very row
        // view.
        TextView row = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.main_text);
        tap(row.getText().toString());
        assertEquals(main.getResources().getColor(R.color.article_selected), row.getCurrentTextColor());
    }

    @Test
    public void backAndForwardGoThroughTheHistoryInsideThePageView() throws Exception {
        openFirstPage();
        content().pager.setCurrentItem(1);
        settle(500);
        content().pager.setCurrentItem(2);
        settle(500);
        assertEquals("kapitel2", page());
        // The newest page offers no forward step.
        assertNull(menu(R.id.history_forward_possible));
        // Each back step moves one page toward the oldest, and each forward step returns one page.
        option(R.id.history_back_possible);
        assertEquals("kapitel1", page());
        option(R.id.history_back_possible);
        assertEquals("start", page());
        assertNull(menu(R.id.history_back_possible)); // the oldest page
        option(R.id.history_forward_possible);
        assertEquals("kapitel1", page());
        option(R.id.history_forward_possible);
        assertEquals("kapitel2", page());
        assertNull(menu(R.id.history_forward_possible));
    }

    @Test
    public void settingsShowTheVersionSaveLoginDataSetTheFontSizeOfTheNextPageAndClearTheHistory() throws Exception {
        // Gives the package a known version name for the settings screen to show.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "4.2.1";
        drawer(2); // a static page read
        option(R.id.action_home);
        drawer(7);
        assertNotNull(find("4.2.1"));
        CheckBox save = main.findViewById(R.id.save_login_data);
        save.performClick();
        // The stored preference must equal the checkbox; the default is the opposite of the box,
        // so a missing key fails.
        assertEquals(save.isChecked(), XaverApplication.prefs.getBoolean("pref_save_logindata", !save.isChecked()));
        main.findViewById(R.id.textsize_selector_layout).performClick();
        settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // large
        settle(300);
        // The large font size is stored as 130.
        assertEquals(130, XaverApplication.prefs.getInt("pref_font_size", 0));
        assertNotNull(find(main.getString(R.string.fontsize_large)));
        // The one entry is the static page read through drawer entry 2.
        assertEquals(1, History.queryHistory(main, History.HISTORY_COLUMNS).getCount());
        main.findViewById(R.id.clear_history).performClick();
        settle(300);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, History.queryHistory(main, History.HISTORY_COLUMNS).getCount());
        drawer(2);
        WebView web = ((ContentPagerAdapter) content().getPagerAdapter()).getCurrentWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, ""); // as the web engine does when the page is loaded
        // When the next page has loaded, the stored size is applied through a Zoom call.
        assertEquals("javascript:Zoom(130)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anErasedProductKeepsOnlyItsRowAndComesBackThroughTheUpdateCheckWhenRestored() throws Exception {
        openFirstPage();
        bookmark("Notiz");
        option(R.id.action_home);
        // The erase runs in the background; the product's pages table is gone once it has
        // finished.
        longPress("Handbuch", R.id.menu_item_delete_product);
        waitFor(() -> !PageStore.hasPagesTable("1"));
        settle(500);
        // Erasing removes the product's bookmarks, history and documents folder. The product
        // record stays with version 0, and its row leaves the overview.
        assertEquals(0, NoteStore.queryNotes(main, NoteStore.COLUMNS).getCount());
        assertEquals(0, History.queryHistory(main, History.HISTORY_COLUMNS).getCount());
        assertFalse(new File(XaverApplication.documentsDir, "1").exists());
        assertEquals(0, ProductStore.getProduct("1").currVersion);
        assertNull(find("Handbuch"));
        drawer(7);
        // Settings list the erased product; clicking its row restores it and hides the list of
        // deleted products.
        row("Handbuch").performClick();
        assertEquals(View.GONE, main.findViewById(R.id.deleted_product_list_container).getVisibility());
        waitFor(() -> UpdatesDao.findByProductId("1") != null); // offered again by the update check
        option(R.id.action_home);
        assertNotNull(find("Handbuch"));
    }

    @Test
    public void anEraseFailingPartWayKeepsTheProductAndTheNextEraseStillRuns() throws Exception {
        // Waits until the sync is done and feed 9 has unread articles, so the feed exists before
        // it is erased.
        waitFor(() -> main.syncTask == null && FeedQueries.countUnread("9") > 0);
        OverviewInstall.install(main, "1", "Handbuch");
        settle(500);
        DatabaseHolder.getInstance().getProductsDatabase().execSQL("drop table p1_title_postings"); // its drop in the erase fails
        longPress("Handbuch", R.id.menu_item_delete_product);
        settle(1000);
        // The erase that failed part way leaves the pages table in place.
        assertTrue(PageStore.hasPagesTable("1"));
        // A second erase after the failure still runs to its end.
        longPress("Nachrichten", R.id.menu_item_delete_product);
        waitFor(() -> !DatabaseManager.tableExists(DatabaseHolder.getInstance().getFeedsDatabase(), "p9_feed"));
    }

    @Test
    public void anErasedFeedComesBackThroughAFeedSyncWhenRestored() throws Exception {
        waitFor(() -> main.syncTask == null && FeedQueries.countUnread("9") > 0);
        longPress("Nachrichten", R.id.menu_item_delete_product);
        waitFor(() -> !DatabaseManager.tableExists(DatabaseHolder.getInstance().getFeedsDatabase(), "p9_feed"));
        settle(500);
        assertNull(find("Nachrichten"));
        drawer(7);
        // Restoring the feed starts a sync, which fills it with unread articles again.
        row("Nachrichten").performClick();
        waitFor(() -> main.syncTask == null && FeedQueries.countUnread("9") > 0);
    }
}
