/*
 * Focus handler that scrolls the login scroll view vertically to the target button's Y position
 * within its parent, on every focus change, gained or lost.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

final class ScrollOnFocusListener implements View.OnFocusChangeListener {
    final LoginSplashActivity activity;
    final Button button;

    ScrollOnFocusListener(LoginSplashActivity activity, Button targetButton) {
        this.activity = activity;
        this.button = targetButton;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.login_scrollview);
        scrollView.scrollTo(0, (int) button.getY());
    }
}
