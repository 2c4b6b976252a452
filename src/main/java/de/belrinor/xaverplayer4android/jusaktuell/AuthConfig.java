package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Credentials holder; enabled is false until set.
 */
public final class AuthConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean enabled;
  public String user;
  public String password;
  //
  public AuthConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
