/*
 * Handles the clear-history button in SettingsFragment by showing a confirmation dialog through
 * MainActivity. The delete button runs ClearHistoryConfirmListener and cancel only dismisses the
 * dialog.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;

final class ClearHistoryButtonListener implements View.OnClickListener {
    final SettingsFragment fragment;

    ClearHistoryButtonListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        DialogButton cancelButton = new DialogButton(R.string.cancel, (new DismissClickListener()));
        // The confirm listener receives this listener rather than the fragment and reaches the
        // fragment through its field.
        DialogButton confirmButton = new DialogButton(R.string.delete, new ClearHistoryConfirmListener(this));
        MessageDialogFragment dialog = new MessageDialogFragment(R.string.clear_history_complete,
                null, confirmButton, cancelButton, null, null, true);
        ((MainActivity) fragment.getActivity()).showInfoDialog(dialog);
    }
}
