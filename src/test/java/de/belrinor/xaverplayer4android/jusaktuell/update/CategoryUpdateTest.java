/*
 * Robolectric tests that sign in, install products 7 and 8 through a complete update, and then
 * check how products filed under the category Buecher are listed and updated. Each update screen
 * is run by hand: next() takes the screen's intent from the main screen, run() starts or reuses
 * its service and binds it, and closed() waits for the screen to finish and hands its result back.
 * The main, service and controller fields carry this state from one helper call to the next within
 * a test. The server's answers are switched through system properties, and each test clears its
 * properties again in finally.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import static de.belrinor.xaverplayer4android.jusaktuell.update.UpdateJobsTest.find;
import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.settle;
import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import de.belrinor.xaverplayer4android.jusaktuell.AppStart;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.History;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Products filed under a category (7 Gesetze, 8 Urteile in Buecher): the category row and the category update. */
@RunWith(RobolectricTestRunner.class)
public class CategoryUpdateTest {
    private static final String NEWER = "standin.updates.newer"; // the server's test-only switch
    private static final String DELETED = "standin.updates.deleted"; // the server's test-only switch
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Kept across run() calls, so a later update screen in the same test reaches this service
     * unless the service has stopped itself.
     */
    private UpdateManagerService service;
    private UpdateManagerController controller;

    /** Signs in as the collector and installs both products through the complete update. */
    @Before
    public void signedInAndInstalled() throws Exception {
        // Cleared so that the setup's complete update installs version 1, which the last two
        // asserts check.
        System.clearProperty(NEWER);
        app.getSharedPreferences("MobileXaverPreferences", 0).edit().putBoolean("licenseChecked", true).commit();
        Activity splash = AppStart.launch();
        History.clearHistory(app);
        ((EditText) splash.findViewById(R.id.login_input_username)).setText("sammler");
        ((EditText) splash.findViewById(R.id.login_input_password)).setText("sammeln");
        splash.findViewById(R.id.login_button).performClick();
        // peek leaves the started intent in place, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        // The main screen is built from the exact intent the splash screen started, so it gets
        // that intent's extras; setup() runs it through to resumed.
        main = (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The complete update needs update rows for both products, so this waits up to 10 s for
        // both rows to be stored.
        waitFor(() -> UpdatesDao.findByProductId("7") != null && UpdatesDao.findByProductId("8") != null, 10000);
        main.startActivityForResult(UpdateManagerController.createIntent(main, "", 0, false), 100); // as the dialog's complete update does
        ShadowActivity.IntentForResult started = next();
        run(started);
        // This waits up to 30 s for the storage info dialog, which only appears once the service
        // has the update info.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the storage info
        closed(started);
        assertEquals(1, ProductStore.getProduct("7").currVersion);
        assertEquals(1, ProductStore.getProduct("8").currVersion);
    }

    /**
     * Runs an update screen the main screen started as the system would: its service is started (a new one once the last
     * has stopped itself) and bound.
     */
    private void run(ShadowActivity.IntentForResult started) throws Exception {
        // Only created here; it is started and resumed below, after its service has been
        // registered for binding.
        ActivityController<UpdateManagerController> screen = Robolectric.buildActivity(UpdateManagerController.class, started.intent).create();
        Intent serviceIntent;
        // Other services may have been started first, so intents are skipped until one targets
        // UpdateManagerService.
        do serviceIntent = shadowOf(app).getNextStartedService();
        while (!serviceIntent.getComponent().getClassName().equals(UpdateManagerService.class.getName()));
        // A service that stopped itself after an earlier update is replaced by a new one;
        // otherwise the intent goes to the running service as a further start command.
        if (service == null || shadowOf(service).isStoppedBySelf()) {
            service = Robolectric.buildService(UpdateManagerService.class, serviceIntent).create().startCommand(0, 1).get();
        } else {
            service.onStartCommand(serviceIntent, 0, 2);
        }
        // This registers the binder, so a bindService call for this component connects to this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateManagerService.class), service.onBind(serviceIntent));
        controller = screen.start().resume().visible().get();
    }

    /** The next update screen the main screen started. */
    private ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult started;
        // Activities that are not update screens are skipped, so the intent returned is the next
        // update screen's.
        do started = shadowOf(main).getNextStartedActivityForResult();
        while (!started.intent.getComponent().getClassName().equals(UpdateManagerController.class.getName()));
        return started;
    }

    /** Waits until the update screen has closed and hands its result to the main screen. */
    private void closed(ShadowActivity.IntentForResult started) throws InterruptedException {
        waitFor(controller::isFinishing, 30000);
        // Only the result code is passed on; the result data is null.
        shadowOf(main).receiveResult(started.intent, shadowOf(controller).getResultCode(), null);
        settle(1500);
    }

    /** Taps the row of a list on the main screen that shows the text. */
    private void open(String text) throws InterruptedException {
        View row = find(main.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(1000);
    }

    @Test
    public void overviewShowsTheCategoryRowWhichListsItsInstalledProducts() throws Exception {
        // Before the category row is opened, the product's name is not shown anywhere on the main
        // screen.
        assertNull(find(main.getWindow().getDecorView(), "Gesetze")); // filed under the category, not in the overview
        open("Buecher");
        assertNotNull(find(main.getWindow().getDecorView(), "Gesetze"));
        assertNotNull(find(main.getWindow().getDecorView(), "Urteile"));
    }

    @Test
    public void categoryUpdateInstallsTheNewerVersionsOfAllItsProducts() throws Exception {
        // With this property set, the server offers version 2 of each product.
        System.setProperty(NEWER, "1");
        try {
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            waitFor(() -> UpdatesDao.findByProductId("7") != null && UpdatesDao.findByProductId("8") != null, 10000);
            settle(500);
            View button = find(main.getWindow().getDecorView(), "Buecher");
            while (button.findViewById(R.id.update_available) == null) button = (View) button.getParent();
            button.findViewById(R.id.update_available).performClick();
            settle(300);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // The count 2 in the message covers both products filed under Buecher.
            assertEquals(app.getString(R.string.category_update_available, 2, "Buecher"), String.valueOf(shadowOf(ask).getMessage()));
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the click handling the dialog posted, so the main screen starts its
            // update screens before next() looks for them.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult first = next();
            ShadowActivity.IntentForResult second = next();
            // Only the first screen is checked for request code 75.
            assertEquals(75, first.requestCode);
            for (ShadowActivity.IntentForResult started : new ShadowActivity.IntentForResult[] {second, first}) { // the top screen first
                // run() reuses the service that the earlier screen started, unless that service
                // has stopped itself in between.
                run(started);
                closed(started);
            }
            assertEquals(2, ProductStore.getProduct("7").currVersion);
            assertEquals(2, ProductStore.getProduct("8").currVersion);
        } finally {
            System.clearProperty(NEWER);
        }
    }

    @Test
    public void incrementalUpdateDropsTheWordsItListsAsDeleted() throws Exception {
        // Row id 1000 is added to product 7's lexicon table before the update runs, so the update
        // has a word to remove.
        DatabaseHolder.getInstance().getProductsDatabase().execSQL("INSERT INTO p7_text_lexikon (id, word) VALUES (1000, ?)",
                new Object[] {"veraltet"}); // a word of an older edition, which the update lists as deleted
        System.setProperty(NEWER, "1");
        System.setProperty(DELETED, "veraltet");
        try {
            main.startActivityForResult(UpdateManagerController.createIntent(main, "", 0, false), 100);
            ShadowActivity.IntentForResult started = next();
            run(started);
            // The text is cut before the first placeholder, because the shown message has values
            // filled in after that point.
            String storageInfo = app.getString(R.string.update_manager_storage_info).split("%")[0];
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith(storageInfo), 30000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            closed(started);
            assertEquals(2, ProductStore.getProduct("7").currVersion);
            Cursor words = DatabaseHolder.getInstance().getProductsDatabase().rawQuery("SELECT word FROM p7_text_lexikon WHERE word = ?", new String[] {"veraltet"});
            // A count of 0 shows that the incremental update deleted the word named in the deleted
            // property.
            assertEquals(0, words.getCount());
            words.close();
        } finally {
            System.clearProperty(NEWER);
            System.clearProperty(DELETED);
        }
    }
}
