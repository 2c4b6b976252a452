/*
 * Stores the state of the save-login-data checkbox in the shared preferences at once; commit
 * writes synchronously on the calling thread.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.widget.CompoundButton;

final class SaveLoginListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment fragment;

    SaveLoginListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        XaverApplication.prefs.edit().putBoolean("pref_save_logindata", checked).commit();
    }
}
