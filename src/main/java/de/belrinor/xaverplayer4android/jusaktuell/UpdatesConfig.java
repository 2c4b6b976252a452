package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The Interface URL holder is built eagerly; statics stays null until something assigns it.
 */
public final class UpdatesConfig
{
  //
  final AppConfig appConfig;
  //
  public UrlConfig urlConfig;
  //
  public UpdatesStaticsConfig statics;
  //
  public UpdatesConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.urlConfig = new UrlConfig(this.appConfig);
    // Readers must check statics for null before using baseUrl or files.
    this.statics = null;
  }
  //
}
