/*
 * Click handler that disables the login form, marks the application as having a pending update,
 * and opens the main screen without logging in.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

final class OfflineModeClickListener implements View.OnClickListener {
    final LoginSplashActivity activity;

    OfflineModeClickListener(LoginSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setLoginFormEnabled(false);
        ((XaverApplication)activity.getApplication()).hasPendingUpdate = true;
        activity.openMainActivity();
    }
}
