package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Sort defaults; order is a ready SQL ORDER BY fragment on the display column.
 */
public final class ProductOverviewConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean ascending;
  public boolean caseSensitive;
  public boolean unicode;
  public String order;
  //
  public ProductOverviewConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.ascending = false;
    this.caseSensitive = false;
    this.unicode = false;
    this.order = "display COLLATE UNICODE ASC";
  }
}
