package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Defaults to GET without sending the installed products.
 */
public final class UserStatisticsConfig
{
  //
  final AppConfig appConfig;
  //
  public String method;
  public boolean sendInstalledProducts;
  //
  public UserStatisticsConfig(final AppConfig appConfig)
  {
    // The method is a plain string; nothing here checks it against GET or POST.
    this.appConfig = appConfig;
    //
    this.method = "GET";
    // by default, the installed products are NOT sent
    this.sendInstalledProducts = false;
  }
  //
}
