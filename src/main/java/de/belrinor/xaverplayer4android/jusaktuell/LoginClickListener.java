/*
 * Click handler that submits the splash activity's login form through submitLogin.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    final LoginSplashActivity activity;

    LoginClickListener(LoginSplashActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View view) {
        activity.submitLogin();
    }
}
