/*
 * Groups the three font size settings of an AppConfig and creates each one at construction, so
 * listeners can set its size directly.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class FontSizeConfig {

	final AppConfig config;
	public SmallFontConfig small;
	public NormalFontConfig normal;
	public LargeFontConfig large;

	public FontSizeConfig(final AppConfig config) {
		this.config = config;
		small = new SmallFontConfig(this.config);
		normal = new NormalFontConfig(this.config);
		large = new LargeFontConfig(this.config);
	}

}
