package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The key defaults to "pagetitle" and the value to an empty string rather than null.
 */
public final class PageTitleConfig
{
  //
  final AppConfig appConfig;
  //
  public String titleKey;
  public String titleValue;
  //
  public PageTitleConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.titleKey = "pagetitle";
    this.titleValue = "";
  }
}
