package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Update-check state; nothing counts as available or checked until a check sets these fields.
 */
public final class UpdateInfo
{
  //
  final AppConfig appConfig;
  //
  public InterfacesConfig app;
  public boolean available;
  public String version;
  public boolean checked;
  public String message;
  //
  public UpdateInfo(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.app = new InterfacesConfig(this.appConfig);
    this.available = false;
    this.version = null;
    this.checked = false;
    this.message = null;
  }
}
