/*
 * Handles the app-reset button in SettingsFragment by showing a confirmation dialog with the reset
 * title and message. Confirming runs ResetConfirmListener, and cancel only dismisses the dialog.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;

final class ResetClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    ResetClickListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        DialogButton cancelButton = new DialogButton(R.string.cancel, new DismissClickListener());
        // ResetConfirmListener keeps this listener to reach the fragment and its activity when the
        // dialog is confirmed.
        DialogButton resetButton = new DialogButton(R.string.reset, new ResetConfirmListener(this));
        MessageDialogFragment dialog = new MessageDialogFragment(R.string.app_reset_title, fragment.getString(R.string.app_reset_message),
                resetButton, cancelButton, null, null, false);
        ((MainActivity) fragment.getActivity()).showInfoDialog(dialog);
    }
}
