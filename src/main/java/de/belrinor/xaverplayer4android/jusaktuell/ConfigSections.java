package de.belrinor.xaverplayer4android.jusaktuell;

public final class ConfigSections {

	final AppConfig config;
	public IndexHolder navigation;
	public ViewPosition data;
	public ScrollPosition links;

	/**
	 * Each part gets its own object tied to the same config.
	 */
	public ConfigSections(final AppConfig config) {
		this.config = config;
		navigation = new IndexHolder(this.config);
		data = new ViewPosition(this.config);
		links = new ScrollPosition(this.config);
	}

}
