/*
 * Saves the checkbox state as pref_save_logindata on every change; commit writes it synchronously,
 * so the stored value matches the box at once.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.widget.CompoundButton;

final class SaveLoginCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LoginSplashActivity activity;

    SaveLoginCheckListener(LoginSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        XaverApplication.prefs.edit().putBoolean("pref_save_logindata", flag).commit();
    }
}
