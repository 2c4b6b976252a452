/*
 * Push settings tied to the owning AppConfig. googlePlayServicesProductNumber stays null until the
 * config supplies one, so readers must handle null.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Push notifications start disabled, with no sender id.
 */
public final class PushNotificationsConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean enabled;
  public String googlePlayServicesProductNumber;
  //
  public PushNotificationsConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.enabled = false;
    this.googlePlayServicesProductNumber = null;
  }
}
