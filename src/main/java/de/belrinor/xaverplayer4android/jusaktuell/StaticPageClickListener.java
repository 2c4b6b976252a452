package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.navigation.StaticsFragment;

final class StaticPageClickListener implements View.OnClickListener {
    final MainActivity activity;
    final StartPageEntry product;

    StaticPageClickListener(MainActivity activity, StartPageEntry product1) {
        this.activity = activity;
        product = product1;
    }

    @Override
    public final void onClick(View view) {
        // On dual-pane layouts, a new StaticsFragment is also pushed under the product label, and
        // the action bar title is set to that label.
        activity.loadStaticPage(product.target);
        if (activity.dualPane) {
            MainActivity mainactivity = activity;
            String s1 = product.label;
            StaticsFragment fragment = new StaticsFragment();
            mainactivity.fragmentStack.pushFragment(fragment, s1);
            mainactivity.setActionBarTitle(s1);
        }
    }
}
