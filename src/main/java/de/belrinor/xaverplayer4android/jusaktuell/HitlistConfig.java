package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Holds a list's articles and page title; meta stays null until something assigns it.
 */
public final class HitlistConfig
{
  //
  final AppConfig appConfig;
  //
  public FeedHitConfig sectionTitle;
  public PageTitleConfig subsectionTitle;
  public OnlineSearchConfig externalLink;
  //
  public HitlistConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.sectionTitle = new FeedHitConfig(this.appConfig);
    this.subsectionTitle = new PageTitleConfig(this.appConfig);
    //
    this.externalLink = null;
  }
}
