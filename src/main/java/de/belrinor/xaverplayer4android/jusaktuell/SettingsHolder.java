/*
 * Groups the settings sections, each built eagerly with the same AppConfig, so none of the ten
 * fields is null after construction. Some field names differ from their types: deviceCheck holds a
 * ContentConfig, startPage a StaticsConfig and template a KioskConfig. Check the type when tracing
 * a setting.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class SettingsHolder
{
  //
  final AppConfig appConfig;
  //
  public DebuggingConfig debugging;
  //
  public PushNotificationsConfig pushNotifications;
  //
  public GuiConfig gui;
  //
  public FeedsConfig feeds;
  //
  public ProductsConfig products;
  //
  public UpdateConfig updateConfig;
  //
  public ContentConfig deviceCheck;
  //
  public StaticsConfig startPage;
  //
  public FontSizeConfig fontSize;
  //
  public KioskConfig template;
  //
  public SettingsHolder(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.debugging = new DebuggingConfig(this.appConfig);
    this.pushNotifications = new PushNotificationsConfig(this.appConfig);
    this.gui = new GuiConfig(this.appConfig);
    this.startPage = new StaticsConfig(this.appConfig);
    this.products = new ProductsConfig(this.appConfig);
    this.fontSize = new FontSizeConfig(this.appConfig);
    this.template = new KioskConfig(this.appConfig);
    this.deviceCheck = new ContentConfig(this.appConfig);
    this.updateConfig = new UpdateConfig(this.appConfig);
    this.feeds = new FeedsConfig(this.appConfig);
  }
}
