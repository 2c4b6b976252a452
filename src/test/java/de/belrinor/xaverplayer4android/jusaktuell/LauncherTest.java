/*
 * Starts the app as the launcher does, with no licence check on record. The test expects the login
 * splash to stay in front, with a dialog showing the not-licensed message.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsToSplashWhereTheLicenceCheckRefuses() throws Exception {
        // AppStart.launch returns the activity then in front, so the splash itself is checked
        // here.
        Activity activity = AppStart.launch();
        assertTrue(activity instanceof LoginSplashActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.license_not_licensed), shadowOf(dialog).getMessage().toString());
        // No started intent means the refused licence check stops start-up at the splash.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
