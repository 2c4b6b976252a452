/*
 * Covers app start and sign-in through the login splash, with the licence check marked done before
 * each test. Helpers fill in and send the form, then follow any activity the splash started by
 * building it with Robolectric. refused() checks the state after a failed sign-in and returns the
 * splash's message. Tests check first-start data copying, user data and products stored at
 * sign-in, automatic and offline re-entry, session expiry, the reset from settings and the
 * server's refusals.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseManager;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import java.io.File;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start-up and sign-in against the stand-in server's users file (stubs/data/login/users.txt). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The same preferences file the app reads for its licence, copy and login flags.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MobileXaverPreferences", 0);

    @Before
    public void licensed() {
        prefs.edit().putBoolean("licenseChecked", true).commit();
    }

    private static LoginSplashActivity form() throws Exception {
        return (LoginSplashActivity) AppStart.launch();
    }

    /** Types the credentials, sends them with the login button or the keyboard's done action; returns the activity then in front. */
    private static Activity signIn(LoginSplashActivity splash, String user, String password, boolean done) throws Exception {
        ((EditText) splash.findViewById(R.id.login_input_username)).setText(user);
        EditText passwordField = splash.findViewById(R.id.login_input_password);
        passwordField.setText(password);
        if (done) {
            // The keyboard's done action on the password field is the second way to send; both
            // ways must sign in.
            passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            splash.findViewById(R.id.login_button).performClick();
        }
        return follow(splash);
    }

    private static Activity follow(Activity activity) throws Exception {
        // Waits three seconds for the sign-in to finish before looking for a started activity.
        AppStart.settle(3000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null intent means the current activity is still in front. Otherwise the started class
        // is built with setup, so its own start-up runs as well.
        return next == null ? activity
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static String shown(LoginSplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.splash_text)).getText().toString();
    }

    private static List<String> productIds() {
        List<String> ids = new ArrayList<>();
        // Each stored product is cast to Product to read its id.
        for (Object product : ProductStore.getAllProducts()) ids.add(((Product) product).id);
        return ids;
    }

    /** A message the splash shows after a failed sign-in, the form enabled again and the stored password dropped. */
    private static String refused(String user, String password) throws Exception {
        LoginSplashActivity splash = form();
        // Getting the same instance back means the failed sign-in started nothing.
        assertTrue(signIn(splash, user, password, false) == splash);
        assertTrue(splash.findViewById(R.id.login_button).isEnabled());
        // A failed sign-in leaves no password stored.
        assertNull(UserData.getValue("password"));
        return shown(splash);
    }

    @Test
    public void firstStartCopiesTheShippedDataRunsTheMigrationAndShowsTheLoginForm() throws Exception {
        LoginSplashActivity splash = form();
        assertTrue(new File(XaverApplication.externalDir, "documents/static/start.html").isFile());
        // The copy marker holds the current version code; a later test raises it to act as an app
        // update.
        assertEquals(XaverApplication.appVersionCode, prefs.getInt("filesCopiedForVersion", 0));
        assertTrue(DatabaseManager.tableExists(DatabaseHolder.getInstance().getAccountDatabase(), "updates"));
        assertTrue(DatabaseManager.tableExists(DatabaseHolder.getInstance().getProductsDatabase(), "ww_lexikon"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_container).getVisibility());
        // The offline button stays hidden because nobody has signed in before.
        assertEquals(View.GONE, splash.findViewById(R.id.login_skip_button).getVisibility());
        assertEquals(splash.getString(R.string.please_login), shown(splash));
    }

    @Test
    public void typedCredentialsSignInAndStoreTheUsersProducts() throws Exception {
        assertTrue(signIn(form(), "leser", "lesen", false) instanceof MainActivity);
        // The user's three products are stored. Product 1 has version 0 because it is not
        // installed yet.
        assertEquals(List.of("1", "2", "9"), productIds());
        assertEquals("Lea Leser", UserData.getValue("name"));
        assertEquals("https://localhost:8791/feeds/9.xml", ProductStore.getProduct("9").feedUrl);
        assertEquals(0, ProductStore.getProduct("1").currVersion);
        assertTrue(UserData.getBoolean("userHasAlreadyLoggedIn"));
    }

    @Test
    public void aLoginNameWithReservedCharactersSignsInByPost() throws Exception {
        // With POST, the plus and ampersand in the login name go in the request body instead of a
        // query string, where they would split or change the value.
        XaverApplication.getConfig().userStatistics.method = "POST";
        assertTrue(signIn(form(), "lea+max&co", "lesen", false) instanceof MainActivity);
        assertEquals("Lea und Max", UserData.getValue("name"));
    }

    @Test
    public void savedLoginDataSignsInAutomaticallyOnTheNextStart() throws Exception {
        LoginSplashActivity splash = form();
        // Saving the login data is checked by default, which makes the next start sign in by
        // itself.
        assertTrue(((CheckBox) splash.findViewById(R.id.save_login_data)).isChecked());
        assertTrue(signIn(splash, "leser", "lesen", true) instanceof MainActivity);
        assertTrue(AppStart.launch() instanceof MainActivity); // the session goes on
        // Raising the stored version by one makes this launch count as the first after an update.
        // Saved login data still signs in, and a new lastLogin is recorded.
        prefs.edit().putInt("filesCopiedForVersion", XaverApplication.appVersionCode + 1).commit(); // an app update ends the session
        assertTrue(AppStart.launch() instanceof MainActivity);
        assertNotEquals("0", UserData.getValue("lastLogin"));
        prefs.edit().putBoolean("pref_save_logindata", false).commit();
        // With saving turned off and the last login reset, nothing is left to sign in with, so the
        // form returns.
        UserData.resetLastLogin();
        assertTrue(AppStart.launch() instanceof LoginSplashActivity);
    }

    @Test
    public void offlineModeOnceSignedInBefore() throws Exception {
        signIn(form(), "leser", "lesen", false);
        // Resetting the last login ends the session. Having signed in before makes the offline
        // button appear.
        UserData.resetLastLogin();
        prefs.edit().putBoolean("pref_save_logindata", false).commit();
        LoginSplashActivity splash = form();
        View skip = splash.findViewById(R.id.login_skip_button);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        Activity main = follow(splash);
        assertTrue(main instanceof MainActivity);
        // Entering offline starts nothing further from the main screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensTheConfiguredAddress() throws Exception {
        LoginSplashActivity splash = form();
        splash.findViewById(R.id.forgot_password).performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8790/login/forgot.html", view.getDataString());
    }

    @Test
    public void anExpiredSessionBringsTheLoginBack() throws Exception {
        signIn(form(), "leser", "lesen", false);
        // 1441 minutes ago is one minute past the 1440-minute limit.
        UserData.setValue("lastLogin", String.valueOf(System.currentTimeMillis() - 1441 * 60000L)); // preserveLoginStateFor="1440"
        // A new MainActivity checks the session age and sends the user back to the login splash.
        Activity login = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(login instanceof LoginSplashActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_container).getVisibility());
    }

    @Test
    public void appResetFromTheSettingsLeadsBackToAFreshStart() throws Exception {
        MainActivity main = (MainActivity) signIn(form(), "leser", "lesen", false);
        main.openSettings();
        AppStart.settle(500);
        main.findViewById(R.id.reset_application).performClick();
        AppStart.settle(500);
        // Confirms the reset dialog, which starts the splash with the RESET command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle(300);
        Intent reset = shadowOf(main).getNextStartedActivity();
        assertEquals("RESET", reset.getStringExtra("COMMAND"));
        System.setSecurityManager(new SecurityManager() { // RestartTask ends the process; here it only ends its task
            // Every other check is allowed, including the reset to null in the finally block.
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            Robolectric.buildActivity(LoginSplashActivity.class, reset).setup();
            AppStart.settle(2000);
        } finally {
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The restart is scheduled as an alarm; the saved intent of its pending intent names the
        // splash.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LoginSplashActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(prefs.contains("licenseChecked"));
        // The reset removed the licence flag and the copied documents folder.
        assertFalse(new File(XaverApplication.externalDir, "documents").exists());
        // Marks the licence again so the fresh launch reaches the form.
        licensed();
        LoginSplashActivity fresh = form();
        assertEquals("", ((TextView) fresh.findViewById(R.id.login_input_username)).getText().toString());
        assertEquals(View.GONE, fresh.findViewById(R.id.login_skip_button).getVisibility());
        assertTrue(productIds().isEmpty());
    }

    @Test
    public void wrongOrMissingCredentialsShowTheServersMessageAndKeepTheForm() throws Exception {
        // A wrong password, an empty password and an empty user name all bring back the same
        // server message.
        assertEquals("Benutzername oder Passwort ist falsch.", refused("leser", "falsch"));
        assertEquals("Benutzername oder Passwort ist falsch.", refused("leser", ""));
        assertEquals("Benutzername oder Passwort ist falsch.", refused("", "lesen"));
    }

    @Test
    public void serverErrorCodeAndHttpErrorAreShown() throws Exception {
        // The server answers an unknown app name with an error text that includes the name.
        XaverApplication.getConfig().general.app.name = "andere";
        assertEquals("Unbekannte App: andere", refused("leser", "lesen"));
        XaverApplication.getConfig().general.app.name = "leseapp";
        // A login address that fails with an HTTP error shows the app's own please-check text, not
        // a server message.
        XaverApplication.getConfig().authentication.baseUrlConfig.url = new URL("http://localhost:8790/login/weg/");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_check_login_data), refused("leser", "lesen"));
    }

    @Test
    public void productsWhoseIdentDoesNotMatchAreDropped() throws Exception {
        assertTrue(signIn(form(), "pruefer", "pruefen", false) instanceof MainActivity);
        // Of this user's products, only the one whose ident matches is kept.
        assertEquals(List.of("1"), productIds());
    }
}
