/*
 * Click listener whose onClick does nothing; it only stores the activity it is built with.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    final MainActivity activity;

    EmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
    }
}
