package de.belrinor.xaverplayer4android.jusaktuell;

public final class ToggleFlags {

	final AppConfig config;
	public boolean enabled;
	public boolean hidden;
	public boolean locked;

	/**
	 * All flags start false.
	 */
	public ToggleFlags(final AppConfig config) {
		this.config = config;
		enabled = false;
	}

}
