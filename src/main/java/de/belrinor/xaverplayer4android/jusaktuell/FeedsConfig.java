package de.belrinor.xaverplayer4android.jusaktuell;

public final class FeedsConfig {

	final AppConfig config;
	public boolean showFeedFilterHeader;
	public boolean deletable;
	public SqlQuery query;
	public SqlQuery countQuery;
	public RefreshInterval cache;

	/**
	 * Queries stay null until the sql elements are read.
	 */
	public FeedsConfig(final AppConfig config) {
		this.config = config;
		deletable = false;
		showFeedFilterHeader = false;
		query = null;
		countQuery = null;
		cache = new RefreshInterval(this.config);
	}

}
