/*
 * Holds content flags of an AppConfig; the constructor sets checkDeviceId to false.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class ContentConfig {

	final AppConfig config;
	public boolean checkDeviceId;
	public boolean isEncrypted;
	public boolean changeActionBarTitle;

	public ContentConfig(final AppConfig config) {
		this.config = config;
		checkDeviceId = false;
	}

}
