/*
 * Focus handler that scrolls the login scroll view vertically to the target button's Y position
 * within its parent. It ignores the focus flag, so it scrolls both when the field gains focus and
 * when it loses focus.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

final class PasswordScrollOnFocusListener implements View.OnFocusChangeListener {
    final LoginSplashActivity activity;
    final Button button;

    PasswordScrollOnFocusListener(LoginSplashActivity activity, Button targetButton) {
        this.activity = activity;
        this.button = targetButton;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        ScrollView scrollView = (ScrollView)activity.findViewById(R.id.login_scrollview);
        // Same behaviour as ScrollOnFocusListener, for the password field.
        scrollView.scrollTo(0, (int) button.getY());
    }
}
