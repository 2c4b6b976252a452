package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Holds a list's articles and page title; meta stays null until something assigns it.
 */
public final class ArticleContainer
{
  //
  final AppConfig appConfig;
  //
  public ColumnKeys sectionTitle;
  public ProductHitConfig subsectionTitle;
  public ArticleMeta externalLink;
  //
  public ArticleContainer(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.sectionTitle = new ColumnKeys(this.appConfig);
    this.subsectionTitle = new ProductHitConfig(this.appConfig);
    //
    this.externalLink = null;
  }
}
