package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Update-check state; nothing counts as available or checked until a check sets these fields.
 */
public final class GeneralConfig
{
  //
  final AppConfig appConfig;
  //
  public DownloadInfo app;
  public boolean available;
  public String version;
  public boolean checked;
  public String message;
  //
  public GeneralConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.app = new DownloadInfo(this.appConfig);
    this.available = false;
    this.version = null;
    this.checked = false;
    this.message = null;
  }
}
