package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Kiosk template settings; enabled is false until set.
 */
public final class KioskConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean enabled;
  public String templateFilename;
  public String buildFilename;
  //
  public KioskConfig(final AppConfig appConfig)
  {
    // The file names stay null until KioskListener reads them while enabled.
    this.appConfig = appConfig;
  }
}
