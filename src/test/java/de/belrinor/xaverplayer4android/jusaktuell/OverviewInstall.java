/*
 * Installs one product through the user interface, beginning from the main screen. It waits for
 * the product's update record, clicks the update button on the product's overview row and picks
 * the single-product answer in the dialog. Robolectric only records started activities and
 * services, so the update screen and its service are built by hand from those recorded intents.
 * The service's binder is registered with the shadow application so the screen's bind reaches it.
 * Then the storage-info dialog is confirmed, and the screen's result code is handed back to the
 * main activity once the screen finishes.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.settle;
import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerController;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Installs a product as a user does: its overview row's update button, then the update screen and its service. */
public final class OverviewInstall {
    private OverviewInstall() {
    }

    public static void install(MainActivity main, String productId, String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The overview only gets an update button once the product has an update record, so
        // clicking earlier would find no button.
        waitFor(() -> UpdatesDao.findByProductId(productId) != null, 30000);
        View row = AppStart.find(main.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.update_available) == null) row = (View) row.getParent();
        row.findViewById(R.id.update_available).performClick();
        settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // this product only
        settle(300);
        ShadowActivity.IntentForResult started;
        // Earlier tests or start-up may have recorded other activity starts, so intents are
        // drained until the update screen's intent appears.
        do started = shadowOf(main).getNextStartedActivityForResult();
        while (!started.intent.getComponent().getClassName().equals(UpdateManagerController.class.getName()));
        // Only create() runs now, because the screen must find the service bound before it starts.
        ActivityController<UpdateManagerController> screen = Robolectric.buildActivity(UpdateManagerController.class, started.intent).create();
        Intent serviceIntent;
        do serviceIntent = shadowOf(app).getNextStartedService();
        while (!serviceIntent.getComponent().getClassName().equals(UpdateManagerService.class.getName()));
        // The service receives flags 0 and start id 1, as a first start by the system would.
        UpdateManagerService service = Robolectric.buildService(UpdateManagerService.class, serviceIntent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateManagerService.class), service.onBind(serviceIntent));
        UpdateManagerController controller = screen.start().resume().visible().get();
        // The dialog is recognised by the storage-info resource's first 12 characters, so the rest
        // of the message does not have to match.
        String storage = main.getString(R.string.update_manager_storage_info).substring(0, 12);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith(storage), 30000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 200 times at 50 ms, about 10 s, until the service has posted its foreground
        // notification.
        for (int i = 0; i < 200 && shadowOf(service).getLastForegroundNotification() == null; i++) Thread.sleep(50); // as UpdateJobsTest
        waitFor(controller::isFinishing, 30000);
        // Delivers the screen's result code with no data intent, as the main activity would get it
        // on return from an activity started for a result.
        shadowOf(main).receiveResult(started.intent, shadowOf(controller).getResultCode(), null);
    }
}
