/*
 * Names which fields a feed hit shows, by default title above date.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class FeedHitConfig {

	final AppConfig config;
	public String subtitle;
	public String title;

	public FeedHitConfig(final AppConfig config) {
		this.config = config;
		title = "title";
		subtitle = "date";
	}

}
