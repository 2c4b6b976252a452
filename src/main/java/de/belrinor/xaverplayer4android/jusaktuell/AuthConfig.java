package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Kiosk template settings; enabled is false until set.
 */
public final class AuthConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean enabled;
  public String templateFilename;
  public String buildFilename;
  //
  public AuthConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
