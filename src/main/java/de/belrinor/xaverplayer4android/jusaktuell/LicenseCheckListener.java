/*
 * License check callback for the splash screen. It runs the base handling and, only on result code
 * 256, saves licenseChecked to preferences and continues to the app update check.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;

import de.belrinor.xaverplayer4android.jusaktuell.dialogs.LicenseChecker;

final class LicenseCheckListener extends LicenseChecker {
    final LoginSplashActivity activity2;

    LicenseCheckListener(LoginSplashActivity activity, Activity context) {
        super(context);
        this.activity2 = activity;
    }

    @Override
    public final void handleResult(int savedInstanceState) {
        super.handleResult(savedInstanceState);
        // Any other code leaves the flag unset and does not continue the startup flow from here.
        if (savedInstanceState == 256) {
            XaverApplication.prefs.edit().putBoolean("licenseChecked", true).commit();
            activity2.checkAppUpdates();
        }
    }
}
