/*
 * On confirmation, ends the current activity and starts LoginSplashActivity with the extra COMMAND
 * set to RESET.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.DialogInterface;
import android.content.Intent;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    final ResetClickListener parentListener;

    ResetConfirmListener(ResetClickListener parent) {
        parentListener = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        parentListener.fragment.getActivity().finish();
        // finish() only schedules the activity's end, so the fragment can still build and start
        // the Intent afterwards.
        Intent loginSplashActivity = new Intent(parentListener.fragment.getActivity(), LoginSplashActivity.class);
        loginSplashActivity.putExtra("COMMAND", "RESET");
        parentListener.fragment.startActivity(loginSplashActivity);
    }
}
