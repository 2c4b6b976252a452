/*
 * Handles a click in an update dialog for a ProductItem. Depending on XaverApplication.needsLogin,
 * it either launches the UpdateManagerController screen with no product id or shows a message
 * built from two string resources.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.DialogInterface;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerController;

final class CompleteUpdateListener implements DialogInterface.OnClickListener {
	/**
	 * Owner whose activity is read on each click, both to launch the update screen and to show the
	 * message.
	 */
	final ProductItem		owner;

	CompleteUpdateListener(final ProductItem owner) {
		this.owner = owner;
	}


    public final void onClick(final DialogInterface dialog, final int which) {
	    MainActivity activity = owner.activity;
        if (XaverApplication.needsLogin(activity)) {
            // Starts the update screen with an empty product, 0 and false. Its result arrives
            // under request code 100, the same code SingleUpdateConfirmListener uses.
            activity.startActivityForResult(UpdateManagerController.createIntent(activity, "", 0, false), 100);
        } else {
            activity.showMessage(activity.getString(R.string.login_to_get_updates), activity.getString(R.string.navigation_home));
        }
    }
}
