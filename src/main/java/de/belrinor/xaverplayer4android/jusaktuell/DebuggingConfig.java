package de.belrinor.xaverplayer4android.jusaktuell;

public final class DebuggingConfig {

	final AppConfig config;
	public boolean enabled;

	/**
	 * Starts disabled.
	 */
	public DebuggingConfig(final AppConfig config) {
		this.config = config;
		enabled = false;
	}

}
