/*
 * Login request whose result, handled in onPostExecute on the UI thread, either opens the main
 * screen or re-enables the form and sets an error message chosen from the result.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;

import de.belrinor.xaverplayer4android.jusaktuell.login.LoginRequestTask;
import de.belrinor.xaverplayer4android.jusaktuell.login.LoginResult;

final class LoginTask extends LoginRequestTask {
    final LoginSplashActivity activity;

    LoginTask(LoginSplashActivity activity2, Context context) {
        super(context, 0);
        this.activity = activity2;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        LoginResult result = super.result;
        // State 1 is the only state that opens the main screen.
        if (result.state == 1) {
            activity.openMainActivity();
        } else {
            activity.setLoginFormEnabled(true);
            activity.showError();
            // State 3 gives internal error plus the exception. State 4 maps HTTP 404 to
            // check-login-data, 500 to internal error and 200 to the server's errorMessage; any
            // other code gives unknown error with the code, so 403 gives "… (Code: 403)". Other
            // states use errorMessage, or unknown error with the state. Because the splash
            // animator polls statusMessage, setting it after showError still shows the text on the
            // next poll.
            activity.statusMessage = result.state == 3
              ? activity.getString(R.string.internal_error_occured) + "\n(" + result.exception + ")" :
              result.state == 4 ? result.statusCode == 404
              ? activity.getString(R.string.please_check_login_data) :
              result.statusCode == 500 ? activity.getString(R.string.internal_error_occured) :
              result.statusCode == 200 ? result.errorMessage :
              activity.getString(R.string.unknown_error) + " (Code: " + result.statusCode + ")" :
              result.errorMessage != null ? result.errorMessage : activity.getString(R.string.unknown_error) + ", loginState=" + result.state;
        }
    }
}
