package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * App name, display name, secret and version; fields stay at Java defaults until assigned.
 */
public final class InterfacesConfig
{
  //
  final AppConfig appConfig;
  //
  public long version;
  public String name;
  public String display;
  public String secret;
  //
  public InterfacesConfig(final AppConfig appConfig)
  {
    // version reads 0 and the strings null until they are filled in.
    this.appConfig = appConfig;
  }
}
