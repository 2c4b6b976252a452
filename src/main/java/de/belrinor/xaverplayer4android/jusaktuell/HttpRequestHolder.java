package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The request is built eagerly; response stays null until something assigns it.
 */
public final class HttpRequestHolder
{
  //
  final AppConfig appConfig;
  //
  public UrlConfig urlConfig;
  //
  public UpdatesStaticsConfig response;
  //
  public HttpRequestHolder(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.urlConfig = new UrlConfig(this.appConfig);
    this.response = null;
  }
  //
}
