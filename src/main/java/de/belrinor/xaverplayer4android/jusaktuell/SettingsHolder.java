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
  public LoginState pushNotifications;
  //
  public ListState gui;
  //
  public ListConfig feeds;
  //
  public VisibilityFlag products;
  //
  public ToggleState updateConfig;
  //
  public ToggleFlags deviceCheck;
  //
  public SectionList startPage;
  //
  public ConfigSections fontSize;
  //
  public AuthConfig template;
  //
  public SettingsHolder(final AppConfig appConfig)
  {
    // The config must be assigned first because every nested settings object receives it.
    this.appConfig = appConfig;
    //
    this.debugging = new SimpleFlag(this.appConfig);
    this.pushNotifications = new LoginState(this.appConfig);
    this.gui = new ListState(this.appConfig);
    this.startPage = new SectionList(this.appConfig);
    this.products = new VisibilityFlag(this.appConfig);
    this.fontSize = new ConfigSections(this.appConfig);
    this.template = new AuthConfig(this.appConfig);
    this.deviceCheck = new ToggleFlags(this.appConfig);
    this.updateConfig = new ToggleState(this.appConfig);
    this.feeds = new ListConfig(this.appConfig);
  }
}
