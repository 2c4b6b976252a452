/*
 * Refresh interval in seconds, defaulting to 3600, which is one hour.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class RefreshInterval
{
  //
  final AppConfig appConfig;
  //
  public int seconds;
  //
  public RefreshInterval(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.seconds = 3600;
  }
}
