package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.d;

final class DrawerToggle extends d {
    final MainActivity mainActivity;
    final MainActivity activity;

    DrawerToggle(MainActivity mainactivity1, Activity activity1, DrawerLayout drawerLayout, MainActivity mainactivity) {
        super(activity1, drawerLayout);
        mainActivity = mainactivity1;
        activity = mainactivity;
    }

    @Override
    public final void a() {
    	// Hides the keyboard when the drawer callback a() fires.
    	MainActivity.hideKeyboard(activity);
    }

    @Override
    public final void b() {
    }
}
