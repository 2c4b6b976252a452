package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Push notifications start disabled, with no sender id.
 */
public final class LoginState
{
  //
  final AppConfig appConfig;
  //
  public boolean enabled;
  public String googlePlayServicesProductNumber;
  //
  public LoginState(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.enabled = false;
    this.googlePlayServicesProductNumber = null;
  }
}
