package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Product overview settings; order is a ready SQL ORDER BY fragment on the display column.
 */
public final class ProductOverviewConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean showFirstPageOfProducts;
  public boolean showFirstPageOfFeeds;
  public boolean showOnlyInstalledProducts;
  public String order;
  //
  public ProductOverviewConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.showFirstPageOfProducts = false;
    this.showFirstPageOfFeeds = false;
    this.showOnlyInstalledProducts = false;
    // COLLATE UNICODE is a collation of Android's SQLite and is not part of plain SQLite.
    this.order = "display COLLATE UNICODE ASC";
  }
}
