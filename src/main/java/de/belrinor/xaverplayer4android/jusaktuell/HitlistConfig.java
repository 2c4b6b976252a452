package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Column keys of feed and product hits; onlineSearch stays null until something assigns it.
 */
public final class HitlistConfig
{
  //
  final AppConfig appConfig;
  //
  public FeedHitConfig feedHit;
  public ProductHitConfig productHit;
  public OnlineSearchConfig onlineSearch;
  //
  public HitlistConfig(final AppConfig appConfig)
  {
    // Both hit configs are created with their default keys, so listeners can write into them
    // directly.
    this.appConfig = appConfig;
    //
    this.feedHit = new FeedHitConfig(this.appConfig);
    this.productHit = new ProductHitConfig(this.appConfig);
    //
    this.onlineSearch = null;
  }
}
