/*
 * Robolectric tests of push token registration, push notifications, usage statistics requests and
 * the kiosk page. PushRegistry collects registrations and statistics requests as strings, which
 * the tests poll with AppStart.waitFor. Before each test the license flag is set, PushRegistry is
 * cleared and the database singleton is moved onto new files. Registration is run by hand through
 * runRegistration after each point that requests it. The kiosk test replaces only the settings of
 * the live configuration with a changed copy of the shipped one.
 */
package de.belrinor.xaverplayer4android.jusaktuell.gcm;

import static de.belrinor.xaverplayer4android.jusaktuell.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import com.google.android.gms.iid.InstanceID;
import de.belrinor.xaverplayer4android.jusaktuell.AppConfig;
import de.belrinor.xaverplayer4android.jusaktuell.AppStart;
import de.belrinor.xaverplayer4android.jusaktuell.KioskBuilder;
import de.belrinor.xaverplayer4android.jusaktuell.LoginSplashActivity;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPagerAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentViewFragment;
import de.belrinor.xaverplayer4android.jusaktuell.content.FileContentLoader;
import de.belrinor.xaverplayer4android.jusaktuell.content.XaverWebView;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseManager;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerController;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerService;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.PushRegistry;

/** Push notifications, usage statistics and the kiosk page, against the stand-in server (standin.PushRegistry records). */
@RunWith(RobolectricTestRunner.class)
public class PushStatsKioskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void licensed() {
        app.getSharedPreferences("MobileXaverPreferences", 0).edit().putBoolean("licenseChecked", true).commit();
        PushRegistry.clear();
        // Closing before swapping leaves no handle open on the old files; the next access opens
        // the files of a freshly built manager.
        DatabaseManager databases = DatabaseHolder.getInstance(); // a singleton: still on the files of the test before
        databases.closeAll();
        databases.databaseFiles = new DatabaseManager().databaseFiles;
    }

    /** Signs in from the launcher; returns the main screen it opens. */
    private static MainActivity signIn(String user, String password) throws Exception {
        // Same sign-in as in the other test classes, with login credentials passed in. Three
        // seconds are allowed before the next started activity, the main screen, is read.
        Activity splash = AppStart.launch();
        ((EditText) splash.findViewById(R.id.login_input_username)).setText(user);
        ((EditText) splash.findViewById(R.id.login_input_password)).setText(password);
        splash.findViewById(R.id.login_button).performClick();
        AppStart.settle(3000);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Runs the registration service the app asked for last, its intent on a worker thread as IntentService does. */
    private void runRegistration() throws InterruptedException {
        // Takes the queued service intent and asserts it is the registration service, so a
        // different service started first fails here instead of being run.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get();
        // join makes the handler synchronous for the test, so the token is stored before the next
        // line reads it; other token fetches in these tests also run off the test thread.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        worker.join();
    }

    private static long registered(String token, String productId) {
        // Matches the whole record "<token> os=ANDROID productid=<id>" and counts it, so a second
        // registration of the same token and product shows as 2.
        return PushRegistry.registrations().stream().filter((token + " os=ANDROID productid=" + productId)::equals).count();
    }

    @Test
    public void mainScreenRegistersTheTokenSendsItWithUpdatesAndRegistersAgainOnRefresh() throws Exception {
        MainActivity main = signIn("leser", "lesen");
        runRegistration();
        // The registration stores its token under "registration_id"; an empty default would fail
        // the comparison below.
        String token = XaverApplication.prefs.getString("registration_id", "");
        String sender = XaverApplication.getConfig().settings.pushNotifications.googlePlayServicesProductNumber;
        // Fetching the token again for the configured sender and scope "GCM" must give the stored
        // one.
        assertEquals(Executors.newSingleThreadExecutor().submit(() -> InstanceID.getInstance(app).getToken(sender, "GCM", null)).get(), token);
        // Without a product the registration reports product id "empty". After the background
        // update, the same token is also registered with product "1".
        waitFor(() -> registered(token, "empty") == 1, 5000);
        main.startBackgroundUpdate(null);
        waitFor(() -> registered(token, "1") > 0, 5000);

        // Starting the listener with the InstanceID action stands for a token refresh. It queues
        // another registration, which runRegistration executes, so the "empty" count reaches 2.
        Robolectric.buildService(InstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        runRegistration();
        waitFor(() -> registered(token, "empty") == 2, 5000);
    }

    @Test
    public void aTokenRefreshFetchesTheTokenAgainInsteadOfReportingTheStoredOne() throws Exception {
        signIn("leser", "lesen");
        runRegistration();
        // A stale value is stored before the refresh. The refreshed registration must replace it
        // with the token fetched anew, and report that token, which then counts 2: the first
        // registration plus the refresh.
        XaverApplication.prefs.edit().putString("registration_id", "abgelaufen").commit();
        Robolectric.buildService(InstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        runRegistration();
        String sender = XaverApplication.getConfig().settings.pushNotifications.googlePlayServicesProductNumber;
        String token = Executors.newSingleThreadExecutor().submit(() -> InstanceID.getInstance(app).getToken(sender, "GCM", null)).get();
        assertEquals(token, XaverApplication.prefs.getString("registration_id", ""));
        waitFor(() -> registered(token, "empty") == 2, 5000);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheApp() throws Exception {
        // A RECEIVE intent with sender, title and message as extras; the service is expected to
        // post it as notification id 0.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012")
                .putExtra("title", "Neue Ausgabe").putExtra("message", "Das Handbuch ist erschienen.");
        Robolectric.buildService(GcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getNotification(0) != null, 5000);
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Neue Ausgabe", shadowOf(shown).getContentTitle().toString());
        assertEquals("Das Handbuch ist erschienen.", shadowOf(shown).getContentText().toString());
        // The content intent must be an activity PendingIntent starting LoginSplashActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(LoginSplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void installedProductsGoWithTheSignInAndAfterAnInstallAndAnErase() throws Exception {
        MainActivity main = signIn("leser", "lesen");
        // The sign-in's first statistics request carries an empty stat.ib. After installing
        // product 1, a request with stat.ib=1 and stat.p=afterActive must follow. After the erase,
        // one with an empty stat.ib and stat.p=afterDeactive must follow.
        assertEquals("GET stat.ib=", PushRegistry.statistics().get(0));
        // The intent is created with product "1", the value 100 and true, and the service's
        // startDownload runs the install that the first wait looks for.
        UpdateManagerService service = Robolectric.buildService(UpdateManagerService.class,
                UpdateManagerController.createIntent(app, "1", 100, true)).create().startCommand(0, 1).get();
        service.startDownload();
        waitFor(() -> PushRegistry.statistics().contains("GET stat.ib=1 stat.p=afterActive"), 20000);
        main.confirmDelete("1", null);
        waitFor(() -> PushRegistry.statistics().contains("GET stat.ib= stat.p=afterDeactive"), 10000);
    }

    @Test
    public void statisticsGoByTheConfiguredHttpMethod() throws Exception {
        // The method is set on the shared configuration before sign-in, and each statistics record
        // begins with the method used.
        XaverApplication.getConfig().userStatistics.method = "POST";
        signIn("leser", "lesen");
        assertEquals("POST stat.ib=", PushRegistry.statistics().get(0));
    }

    /**
     * Runs under a large-screen landscape resource configuration; the content fragment is then
     * looked up by its id in the main screen's layout.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void kioskPageIsBuiltFromTheTemplateShownAndItsDetailLinkOpensTheProductPage() throws Exception {
        // The shipped configuration is changed as text: the kiosk is enabled with a template and
        // an output file, and the start target is pointed at kiosk.html. Only its settings are
        // taken over into the live configuration.
        String shipped = new String(app.getAssets().open("XaverPlayerConfig.xml").readAllBytes(), StandardCharsets.UTF_8);
        String kiosk = shipped.replace("<Kiosk enabled=\"no\"/>", "<Kiosk enabled=\"yes\" templateFilename=\"kiosk_template.html\" buildFilename=\"kiosk.html\"/>")
                .replace("target=\"start.html\"", "target=\"kiosk.html\"");
        XaverApplication.getConfig().settings = AppConfig.parse(app, new ByteArrayInputStream(kiosk.getBytes(StandardCharsets.UTF_8))).settings;
        MainActivity main = signIn("kiosk", "kiosk");
        File detail = new File(XaverApplication.staticDir, "5.html");
        // The kiosk page and product 5's detail page are written in the background, so both files
        // are waited for.
        waitFor(() -> detail.exists() && KioskBuilder.getKioskFile().exists(), 10000);
        String page = new String(Files.readAllBytes(KioskBuilder.getKioskFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h2>Buecher</h2>") && page.contains("<b>Kiosk-Handbuch</b> Ausgabe 2024") && page.contains("<b>Kiosk-Kommentar</b>"));
        assertTrue(page, page.contains("href=\"xaver://localhost/kioskDetailPage.xav?productid=5\"") && page.contains("../product_icons/5.png"));
        assertTrue(new File(XaverApplication.productIconsDir, "5.png").exists());
        assertEquals("kiosk.html", ((FileContentLoader) main.getCurrentContent()).fileName());

        ContentViewFragment content = (ContentViewFragment) main.getFragmentManager().findFragmentById(R.id.content_view_fragment);
        XaverWebView web = ((ContentPagerAdapter) content.getPagerAdapter()).getCurrentWebView();
        // Calling the web view client's shouldOverrideUrlLoading with the detail link stands for a
        // tap on it. After settling, product 5's page 5.html must be the current content.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xaver://localhost/kioskDetailPage.xav?productid=5");
        AppStart.settle(500);
        assertEquals("5.html", ((FileContentLoader) main.getCurrentContent()).fileName());
    }
}
