package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The request is built eagerly; response stays null until something assigns it.
 */
public final class HttpRequestHolder
{
  //
  final AppConfig appConfig;
  //
  public UrlConfig request;
  //
  public Response response;
  //
  public HttpRequestHolder(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.request = new UrlConfig(this.appConfig);
    this.response = null;
  }
  //
}
