package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Aggregates all general settings, each built with the same shared config.
 */
public final class SettingsHolder
{
  //
  final AppConfig appConfig;
  //
  public SimpleFlag debugging;
  //
  public PushNotificationsConfig pushNotifications;
  //
  public GuiConfig gui;
  //
  public FeedsConfig feeds;
  //
  public VisibilityFlag products;
  //
  public ToggleState updateConfig;
  //
  public ToggleFlags deviceCheck;
  //
  public SectionList startPage;
  //
  public FontSizeConfig fontSize;
  //
  public KioskConfig template;
  //
  public SettingsHolder(final AppConfig appConfig)
  {
    // The config must be assigned first because every nested settings object receives it.
    this.appConfig = appConfig;
    //
    this.debugging = new SimpleFlag(this.appConfig);
    this.pushNotifications = new PushNotificationsConfig(this.appConfig);
    this.gui = new GuiConfig(this.appConfig);
    this.startPage = new SectionList(this.appConfig);
    this.products = new VisibilityFlag(this.appConfig);
    this.fontSize = new FontSizeConfig(this.appConfig);
    this.template = new KioskConfig(this.appConfig);
    this.deviceCheck = new ToggleFlags(this.appConfig);
    this.updateConfig = new ToggleState(this.appConfig);
    this.feeds = new FeedsConfig(this.appConfig);
  }
}
