/*
 * Holds the feed settings of an AppConfig; both SQL conditions stay null until their elements are
 * parsed, while refreshPause is created at once.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class FeedsConfig {

	final AppConfig config;
	public boolean showFeedFilterHeader;
	public boolean deletable;
	public SqlQuery markFeeds;
	public SqlQuery deleteFeeds;
	public RefreshInterval refreshPause;

	public FeedsConfig(final AppConfig config) {
		this.config = config;
		deletable = false;
		showFeedFilterHeader = false;
		markFeeds = null;
		deleteFeeds = null;
		refreshPause = new RefreshInterval(this.config);
	}

}
