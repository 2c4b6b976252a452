package de.belrinor.xaverplayer4android.jusaktuell.update;

import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.settle;
import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import de.belrinor.xaverplayer4android.jusaktuell.AppStart;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.ProductValidationTask;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.History;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdateInfo;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Product updates against the stand-in update server (stubs/server/standin/UpdateHandler), from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private static final String FAULT = "standin.updates.fault"; // the server's test-only switch
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ShadowActivity.IntentForResult started;
    private UpdateManagerController controller;
    private UpdateManagerService service;

    /** Signs in through the login form as the user holding products 1 (Handbuch), 2 (Kommentar, built on request) and feed 9. */
    @Before
    public void signedIn() throws Exception {
        System.clearProperty(FAULT);
        // The server sets this switch when the build of product 2 is requested and clears it when
        // confirmUpdate arrives, so a leftover value would hide a missing confirm.
        System.clearProperty("standin.updates.buildRequested.2");
        app.getSharedPreferences("MobileXaverPreferences", 0).edit().putBoolean("licenseChecked", true).commit();
        Activity splash = AppStart.launch();
        History.clearHistory(app); // the user database is a static singleton: it outlives an earlier test's app
        ((EditText) splash.findViewById(R.id.login_input_username)).setText("leser");
        ((EditText) splash.findViewById(R.id.login_input_password)).setText("lesen");
        splash.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        main = (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitFor(() -> find(main.getWindow().getDecorView(), "Kommentar") != null, 10000); // the background check has run
    }

    /**
     * Depth-first; returns the first TextView whose text equals the given text exactly, or null.
     * contentEquals also matches a styled CharSequence, where equals on a String would not.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** What the web views under the view have loaded. */
    static String shown(View view) {
        // A null data value turns into the text "null" instead of throwing.
        if (view instanceof WebView) return String.valueOf(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        StringBuilder all = new StringBuilder();
        // The texts of all web views are appended in tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(shown(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Taps the row of a list on the main screen that shows the text. */
    private void open(String text) throws InterruptedException {
        View row = find(main.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(1000);
    }

    /** The view with this id in the overview row that shows the text. */
    private View inRow(String text, int id) {
        View row = find(main.getWindow().getDecorView(), text);
        while (row != null && row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    private static AlertDialog dialog(int message, Object... args) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication(); // without arguments: up to the first placeholder
        String text = args.length > 0 ? app.getString(message, args) : app.getString(message).split("%")[0];
        // Matched by prefix; waits up to 30 s for a showing AlertDialog whose message begins with
        // the text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith(text), 30000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Title and message of the update info error dialog, prepared as Activity.showDialog does on a device (Robolectric's calls only the two-argument onPrepareDialog). */
    private String infoError() throws InterruptedException {
        // Both the service and the screen must have reached the error state, so that the latest
        // dialog is the error dialog.
        waitFor(() -> service.state == UpdateManagerService.STATE_UPDATE_INFO_ERROR && controller.dialogState == service.state, 30000);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null as the third argument: no saved dialog arguments.
        controller.onPrepareDialog(service.state, shown, null);
        return shadowOf(shown).getTitle() + ": " + shadowOf(shown).getMessage();
    }

    private static void press(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
    }

    /** Runs the update screen the main screen started, with its service started and bound as the system would. */
    private void updateScreen() throws Exception {
        // Lets the main screen's startActivityForResult run first.
        settle(300);
        do started = shadowOf(main).getNextStartedActivityForResult();
        while (!started.intent.getComponent().getClassName().equals(UpdateManagerController.class.getName()));
        ActivityController<UpdateManagerController> screen = Robolectric.buildActivity(UpdateManagerController.class, started.intent).create();
        Intent serviceIntent;
        do serviceIntent = shadowOf(app).getNextStartedService();
        while (!serviceIntent.getComponent().getClassName().equals(UpdateManagerService.class.getName()));
        // Always a fresh service here, unlike CategoryUpdateTest, where a running one is reused.
        service = Robolectric.buildService(UpdateManagerService.class, serviceIntent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateManagerService.class), service.onBind(serviceIntent));
        // The screen is started only after its service is bound, so binding finds this instance.
        controller = screen.start().resume().visible().get();
    }

    /** Waits until the update screen has closed and hands its result to the main screen. */
    private void closed() throws InterruptedException {
        waitFor(controller::isFinishing, 30000);
        shadowOf(main).receiveResult(started.intent, shadowOf(controller).getResultCode(), null);
        settle(1500);
    }

    /** From the overview: Handbuch's update button, then the dialog's button (complete or single update); the update screen opens. */
    private void updateHandbuch(int button) throws Exception {
        inRow("Handbuch", R.id.update_available).performClick();
        settle(300);
        // BUTTON_POSITIVE is the complete update and BUTTON_NEGATIVE the single update.
        press(dialog(R.string.update_all_or_this_product), button);
        updateScreen();
    }

    @Test
    public void productGoesFromNotInstalledToReadableThroughTheUpdateScreen() throws Exception {
        UpdateInfo info = UpdatesDao.findByProductId("1");
        // The server offers version 3 of Handbuch.
        assertEquals(3, info.newVersion);
        assertEquals(-1, info.updateStatus);
        assertEquals(1, UpdatesDao.findByProductId("2").updateStatus);
        assertEquals(View.VISIBLE, inRow("Kommentar", R.id.update_available).getVisibility());
        updateHandbuch(AlertDialog.BUTTON_NEGATIVE); // single update
        press(dialog(R.string.update_manager_storage_info), AlertDialog.BUTTON_POSITIVE);
        // the task goes foreground on its own thread; the main looper, left alone, has not yet run its end
        for (int i = 0; i < 600 && shadowOf(service).getLastForegroundNotification() == null; i++) Thread.sleep(50);
        assertTrue(shadowOf(service).getLastForegroundNotification().getSmallIcon() != null);
        closed();
        assertEquals(3, ProductStore.getProduct("1").currVersion);
        // The update entry is removed once the product is installed.
        assertNull(UpdatesDao.findByProductId("1"));
        assertEquals(View.GONE, inRow("Handbuch", R.id.update_available).getVisibility());
        open("Handbuch");
        open("Kapitel 1: Grundlagen"); // a nested level
        assertNotNull(find(main.getWindow().getDecorView(), "1.2 Beispiele"));
        open("1.1 Begriffe");
        assertTrue(shown(main.getWindow().getDecorView()).contains("<h2 id=\"begriffe\">1.1 Begriffe</h2>"));
        // The attached files land in documentsDir under the product id, and in videosDir.
        assertTrue(new File(XaverApplication.documentsDir, "1/plan.pdf").isFile() && new File(XaverApplication.videosDir, "intro.mp4").isFile());
    }

    @Test
    public void aReusedOverviewRowShowsOnlyItsOwnProductsState() throws Exception {
        updateHandbuch(AlertDialog.BUTTON_NEGATIVE); // Handbuch installed, with no update left
        press(dialog(R.string.update_manager_storage_info), AlertDialog.BUTTON_POSITIVE);
        closed();
        View kommentar = inRow("Kommentar", R.id.update_available), handbuch = inRow("Handbuch", R.id.update_available);
        assertEquals(View.VISIBLE, kommentar.getVisibility()); // the update the server offers
        while (!(kommentar.getParent() instanceof ListView)) kommentar = (View) kommentar.getParent();
        while (!(handbuch.getParent() instanceof ListView)) handbuch = (View) handbuch.getParent();
        ListView list = (ListView) handbuch.getParent();
        View reused = list.getAdapter().getView(list.getPositionForView(handbuch), kommentar, list); // as the list recycles a row scrolled away
        // Both the button and the spinner must be set from the row's own product, not kept from
        // Kommentar's row.
        assertEquals(View.GONE, reused.findViewById(R.id.update_available).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.progressSpinner).getVisibility());
    }

    @Test
    public void serverBuiltUpdateIsRequestedPolledAndInstalled() throws Exception {
        inRow("Kommentar", R.id.update_available).performClick();
        settle(300);
        press(dialog(R.string.title_norbi_update_available), AlertDialog.BUTTON_POSITIVE);
        // The entry goes to status 3 once the build has been requested; up to 5 s.
        waitFor(() -> UpdatesDao.findByProductId("2").updateStatus == 3, 5000);
        assertEquals(View.VISIBLE, inRow("Kommentar", R.id.progressSpinner).getVisibility());
        Thread.sleep(2000); // the server has built it meanwhile; cut the client's 15 s pause short
        main.updateTask.interrupt();
        press(dialog(R.string.update_process_ready_question), AlertDialog.BUTTON_POSITIVE);
        updateScreen();
        assertTrue(controller.skipUpdateInfoDialog); // ready and fits: no info dialog
        closed();
        assertEquals(1, ProductStore.getProduct("2").currVersion);
        assertNull(System.getProperty("standin.updates.buildRequested.2")); // confirmUpdate reached the server
        assertNull(UpdatesDao.findByProductId("2"));
    }

    @Test
    public void completeUpdateAndCategoryUpdate() throws Exception {
        updateHandbuch(AlertDialog.BUTTON_POSITIVE); // complete update
        // A complete update names no single product.
        assertTrue(controller.updateIdEmpty);
        press(dialog(R.string.update_manager_storage_info), AlertDialog.BUTTON_POSITIVE);
        closed();
        assertEquals(3, ProductStore.getProduct("1").currVersion);
        // an older version of Handbuch, filed under a category: refreshing offers the category's update
        ContentValues older = new ContentValues();
        // Below the offered version 3, so the refresh offers the update again; the category moves
        // the product under the Buecher row.
        older.put("currversion", 2);
        older.put("category", "Buecher");
        ProductStore.updateProductValues("1", older);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Waits for the category row and for its button to be visible.
        waitFor(() -> find(main.getWindow().getDecorView(), "Buecher") != null && inRow("Buecher", R.id.update_available).isShown(), 10000);
        inRow("Buecher", R.id.update_available).performClick();
        settle(300);
        // One product (Handbuch) has an update under Buecher.
        press(dialog(R.string.category_update_available, 1, "Buecher"), AlertDialog.BUTTON_POSITIVE);
        updateScreen(); // request code 75: straight to the download
        assertEquals(75, started.requestCode);
        closed();
        assertEquals(3, ProductStore.getProduct("1").currVersion);
    }

    @Test
    public void validityCheckOfAPageLinkStartsTheUpdateOrTellsOfTheExpiry() throws Exception {
        new ProductValidationTask(main, main, "1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // as a page's update link does
        updateScreen();
        assertEquals("1", controller.updateId);
        new ProductValidationTask(main, main, "3").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // not (or no longer) the user's
        dialog(R.string.check_choice_and_connection);
    }

    @Test
    public void serverErrorsEndInTheUpdateInfoErrorDialog() throws Exception {
        // Set before the update screen starts, so its first fetch of the update info already
        // fails.
        System.setProperty(FAULT, "error6"); // the app is too old for the server
        updateHandbuch(AlertDialog.BUTTON_NEGATIVE);
        press(dialog(R.string.update_manager_storage_info), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.technical_update_required) + ": " + app.getString(R.string.please_update_app), infoError());
        // Switched before the reload, so that the second fetch fails with status 500.
        System.setProperty(FAULT, "status500");
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE); // reload
        assertTrue(infoError().contains("statusCode=500"));
        // Nothing was installed after either error.
        assertEquals(0, ProductStore.getProduct("1").currVersion);
    }

    @Test
    public void serverErrorMessageLaidOutOnLinesIsShownInTheErrorDialog() throws Exception {
        System.setProperty(FAULT, "error3"); // a line break follows the error element
        updateHandbuch(AlertDialog.BUTTON_NEGATIVE);
        press(dialog(R.string.update_manager_storage_info), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.get_update_info_failed_title) + ": "
                + app.getString(R.string.get_update_info_failed_message, "Das Produkt ist nicht freigeschaltet."), infoError());
    }

    /** A broken download (fault), tried twice, ends in the download error dialog. */
    private AlertDialog brokenDownload(String fault) throws Exception {
        System.setProperty(FAULT, fault);
        updateHandbuch(AlertDialog.BUTTON_NEGATIVE);
        press(dialog(R.string.update_manager_storage_info), AlertDialog.BUTTON_POSITIVE);
        AlertDialog failed = dialog(R.string.errors_occured_during_downloading_updates);
        // The dialog alone does not prove the state; the service must have ended in the download
        // error state.
        assertEquals(UpdateManagerService.STATE_UPDATE_DOWNLOAD_ERROR, service.state);
        return failed;
    }

    @Test
    public void checksumOrSizeMismatchEndsInTheDownloadErrorState() throws Exception {
        for (String fault : new String[] {"checksum", "size"}) {
            // Each round opens a new update screen, and each must leave the product uninstalled.
            press(brokenDownload(fault), AlertDialog.BUTTON_NEGATIVE); // abort
            closed();
            assertEquals(0, ProductStore.getProduct("1").currVersion);
        }
    }

    @Test
    public void interruptedDownloadIsRetried() throws Exception {
        AlertDialog failed = brokenDownload("drop");
        // Cleared before the retry, so that the second download succeeds.
        System.clearProperty(FAULT);
        press(failed, AlertDialog.BUTTON_POSITIVE); // retry
        closed();
        // Version 3 is the version the server offers.
        assertEquals(3, ProductStore.getProduct("1").currVersion);
    }
}
