/*
 * Turns a normal click on the text-size row into its context menu by registering the view and
 * simulating a long click; SettingsFragment supplies the menu.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

final class TextSizeClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    TextSizeClickListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.registerForContextMenu(view);
        view.performLongClick();
    }
}
