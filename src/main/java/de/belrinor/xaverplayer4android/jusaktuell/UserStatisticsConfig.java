package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Defaults to GET without following redirects.
 */
public final class UserStatisticsConfig
{
  //
  final AppConfig appConfig;
  //
  public String method;
  public boolean followRedirects;
  //
  public UserStatisticsConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.method = "GET";
    // by default, website redirects are NOT followed
    this.followRedirects = false;
  }
  //
}
