package de.belrinor.xaverplayer4android.jusaktuell;

public final class ColumnKeys {

	final AppConfig config;
	public String dateKey;
	public String titleKey;

	/**
	 * Default column keys are "title" and "date".
	 */
	public ColumnKeys(final AppConfig config) {
		this.config = config;
		titleKey = "title";
		dateKey = "date";
	}

}
