package de.belrinor.xaverplayer4android.jusaktuell;

public final class ToggleFlags {

	final AppConfig config;
	public boolean checkDeviceId;
	public boolean isEncrypted;
	public boolean changeActionBarTitle;

	/**
	 * All flags start false.
	 */
	public ToggleFlags(final AppConfig config) {
		this.config = config;
		checkDeviceId = false;
	}

}
