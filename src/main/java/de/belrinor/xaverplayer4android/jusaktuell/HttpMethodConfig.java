package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Defaults to GET without following redirects.
 */
public final class HttpMethodConfig
{
  //
  final AppConfig appConfig;
  //
  public String method;
  public boolean followRedirects;
  //
  public HttpMethodConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.method = "GET";
    // by default, website redirects are NOT followed
    this.followRedirects = false;
  }
  //
}
