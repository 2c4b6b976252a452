/*
 * Click handler that opens the configured forgot-password URL with Util.openInBrowser, using the
 * second constructor argument as the activity.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

final class OpenUrlClickListener implements View.OnClickListener {
	final LoginSplashActivity loginActivity;
	final Activity activity;

	OpenUrlClickListener(LoginSplashActivity loginActivity, Activity activity) {
		this.loginActivity = loginActivity;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Util.openInBrowser(activity, Uri.parse(XaverApplication.getConfig().authentication.forgotPasswordUrl));
	}
}
