/*
 * Holds a URL both as configured text and as a URL object. url stays null until buildUrl parses
 * urlText. On malformed text, buildUrl only logs and leaves url as it was.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlConfig
{
  //
  final AppConfig appConfig;
  //
  public URL url;
  public String urlText;
  //
  public UrlConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.url = null;
  }
  //
  // builds the URL object from the configured url text
  static void buildUrl(final UrlConfig urlConfig)
  {
    try
    {
      urlConfig.url = new URL(urlConfig.urlText);
    }
    catch (final MalformedURLException e)
    {
      Log.e(AppConfig.TAG, "Konnte URL-Objekt nicht aus der Konfiguration bauen, url=" + urlConfig.urlText);
    }
  }
  //
}
