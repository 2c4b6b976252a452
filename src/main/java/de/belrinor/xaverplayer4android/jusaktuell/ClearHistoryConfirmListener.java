/*
 * Runs when the clear-history dialog is confirmed and clears the history for the settings
 * fragment's activity, which it reaches through the button listener that created it.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.DialogInterface;

import de.belrinor.xaverplayer4android.jusaktuell.data.History;

final class ClearHistoryConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ClearHistoryButtonListener parentListener;

    ClearHistoryConfirmListener(ClearHistoryButtonListener parent) {
        parentListener = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        History.clearHistory(parentListener.fragment.getActivity());
    }
}
