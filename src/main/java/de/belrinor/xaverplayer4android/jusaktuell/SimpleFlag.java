package de.belrinor.xaverplayer4android.jusaktuell;

public final class SimpleFlag {

	final AppConfig config;
	public boolean enabled;

	/**
	 * Starts disabled.
	 */
	public SimpleFlag(final AppConfig config) {
		this.config = config;
		enabled = false;
	}

}
