/*
 * Holds the login settings of an AppConfig, which LoginConfigListener and BaseUrlListener fill
 * while parsing; required starts as "never".
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class AuthenticationConfig {

	final AppConfig config;
	public String required;
	public int denyWaitingDays;
	public boolean quitOnCancel;
	public boolean showLoginWhenSaved;
	public boolean showLoginButtonInTableViews;
	public long preserveLoginStateMillis;
	public boolean hashPasswordWithAppSecret;
	public UrlConfig baseUrlConfig;
	public String forgotPasswordUrl;

	public AuthenticationConfig(final AppConfig config) {
		this.config = config;
		required = "never";
		baseUrlConfig = new UrlConfig(this.config);
	}

	/**
	 * Converts days to milliseconds in long arithmetic, so 2 days gives 172800000 with no int
	 * overflow.
	 */
	public final long denyWaitingMillis() {
		return denyWaitingDays * 24L * 60L * 60L * 1000L;
	}

}
