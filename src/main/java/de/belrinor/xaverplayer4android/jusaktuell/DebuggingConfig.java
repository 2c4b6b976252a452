/*
 * Holds the debug flag copyDocumentsEachStart of an AppConfig, which starts false.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class DebuggingConfig {

	final AppConfig config;
	public boolean copyDocumentsEachStart;

	public DebuggingConfig(final AppConfig config) {
		this.config = config;
		copyDocumentsEachStart = false;
	}

}
