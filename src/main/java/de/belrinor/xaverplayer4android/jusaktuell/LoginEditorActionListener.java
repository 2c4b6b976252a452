/*
 * Submits the login when the soft keyboard's Done action fires in the field it is attached to.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginSplashActivity activity;

    LoginEditorActionListener(LoginSplashActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.submitLogin();
            flag = true;
        }
        // true marks Done as consumed; other actions return false, so the default editor handling
        // still runs.
        return flag;
    }
}
