/*
 * Click listener that, on any click, calls openHistory on the activity held in the activity field,
 * not on the owner.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

final class HistoryActionClickListener implements View.OnClickListener {
    final MainActivity owner;
    final MainActivity activity;

    HistoryActionClickListener(MainActivity owner, MainActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.openHistory();
    }
}
