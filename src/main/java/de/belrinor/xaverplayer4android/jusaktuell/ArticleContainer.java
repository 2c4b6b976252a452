package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Holds a list's articles and page title; meta stays null until something assigns it.
 */
public final class ArticleContainer
{
  //
  final AppConfig appConfig;
  //
  public ColumnKeys articles;
  public PageTitleConfig pageTitle;
  public ArticleMeta meta;
  //
  public ArticleContainer(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.articles = new ColumnKeys(this.appConfig);
    this.pageTitle = new PageTitleConfig(this.appConfig);
    //
    this.meta = null;
  }
}
