/*
 * Copies login attributes into config.authentication; the optional flags fall back to defaults,
 * but required and preserveLoginStateFor have none.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class LoginConfigListener implements StartElementListener {

	final AppConfig config;

	LoginConfigListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		// toLowerCase makes required ignore case, so "NEVER" becomes "never"; a missing attribute
		// throws NullPointerException.
		config.authentication.required = attrs.getValue("required").toLowerCase();
		config.authentication.denyWaitingDays = AppConfig.readInt(attrs, "denyWaitingDays", 0);
		config.authentication.quitOnCancel = AppConfig.readBoolean(attrs, "quitOnCancel", false);
		config.authentication.showLoginWhenSaved = AppConfig.readBoolean(attrs, "showLoginWhenSaved", false);
		config.authentication.showLoginButtonInTableViews = AppConfig.readBoolean(attrs, "showLoginButtonInTableViews", false);
		// Minutes become milliseconds, so 30 gives 1800000; a missing or non-numeric value throws
		// NumberFormatException.
		config.authentication.preserveLoginStateMillis = Long.valueOf(attrs.getValue("preserveLoginStateFor")) * 60 * 1000;
		config.authentication.hashPasswordWithAppSecret = AppConfig.readBoolean(attrs, "hashPasswordWithAppSecretForIdent", true);
		config.authentication.forgotPasswordUrl = attrs.getValue("forgotPasswordURL");
	}

}
