/*
 * Holds general settings linked to the owning AppConfig. app is the only field given an object, an
 * InterfacesConfig sharing the same AppConfig. The flags start false and the strings null.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The General element's settings; all stay unset until it is read.
 */
public final class GeneralConfig
{
  //
  final AppConfig appConfig;
  //
  public InterfacesConfig app;
  public boolean isSingleProductApp;
  public String version;
  public boolean checked;
  public String useConfigForDebugging;
  //
  public GeneralConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.app = new InterfacesConfig(this.appConfig);
    this.isSingleProductApp = false;
    this.version = null;
    this.checked = false;
    this.useConfigForDebugging = null;
  }
}
