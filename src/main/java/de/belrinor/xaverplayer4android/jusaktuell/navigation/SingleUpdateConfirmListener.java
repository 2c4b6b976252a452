package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.content.DialogInterface;

/**
 * Handles a dialog click by starting an update for one fixed target.
 */
final class SingleUpdateConfirmListener implements DialogInterface.OnClickListener {
	final ProductItem owner;
	final String target;

	SingleUpdateConfirmListener(final ProductItem owner, final String target) {
		this.owner = owner;
		this.target = target;
	}


    public final void onClick(final DialogInterface dialog, final int which) {
	    // Request code 100 matches CompleteUpdateListener, so both results reach the same handler.
	    owner.activity.startUpdate(target, 100);
    }
}
