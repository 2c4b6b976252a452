package de.belrinor.xaverplayer4android.jusaktuell;

public final class ConfigSections {

	final AppConfig config;
	public IndexHolder small;
	public NormalFontConfig normal;
	public LargeFontConfig large;

	/**
	 * Each part gets its own object tied to the same config.
	 */
	public ConfigSections(final AppConfig config) {
		this.config = config;
		small = new IndexHolder(this.config);
		normal = new NormalFontConfig(this.config);
		large = new LargeFontConfig(this.config);
	}

}
