/*
 * Navigation drawer toggle for the main screen that passes the drawer_open and drawer_close
 * strings to the base toggle and hides the soft keyboard each time the drawer opens.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

final class DrawerToggle extends ActionBarDrawerToggle {
    final MainActivity mainActivity;
    final MainActivity activity;

    /**
     * hostActivity is what the base toggle is bound to; the last argument, activity, is the one
     * passed to hideKeyboard when the drawer opens.
     */
    DrawerToggle(MainActivity drawerOwner, Activity hostActivity, DrawerLayout drawerLayout, MainActivity activity) {
        super(hostActivity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        mainActivity = drawerOwner;
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
    	super.onDrawerOpened(drawerView);
    	// Hides the keyboard when the drawer opens.
    	MainActivity.hideKeyboard(activity);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
    	super.onDrawerClosed(drawerView);
    }
}
