package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Starts logged out, with no token.
 */
public final class LoginState
{
  //
  final AppConfig appConfig;
  //
  public boolean loggedIn;
  public String token;
  //
  public LoginState(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.loggedIn = false;
    this.token = null;
  }
}
