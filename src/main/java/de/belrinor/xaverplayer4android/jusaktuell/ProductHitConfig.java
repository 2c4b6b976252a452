/*
 * Product hit display fields: the title defaults to pagetitle and the subtitle to an empty string.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class ProductHitConfig
{
  //
  final AppConfig appConfig;
  //
  public String title;
  public String subtitle;
  //
  public ProductHitConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.title = "pagetitle";
    this.subtitle = "";
  }
}
