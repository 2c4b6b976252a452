package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * GUI settings; the flags start false and the sort settings get their defaults from the
 * shared config.
 */
public final class GuiConfig
{
  //
  final AppConfig appConfig;
  //
  public int color;
  public ProductOverviewConfig productOverview;
  public boolean showShareButton;
  public boolean showHistoryButtons;
  public boolean showFontSelectionButton;
  //
  public GuiConfig(final AppConfig appConfig)
  {
    // The config is stored before the nested settings are built so they receive the same instance.
    this.appConfig = appConfig;
    //
    this.productOverview = new ProductOverviewConfig(this.appConfig);
    //
    this.showShareButton = false;
    // color is not set here and keeps Java's default of 0 until the config assigns it.
    this.showHistoryButtons = false;
    this.showFontSelectionButton = false;
  }
  //
}
