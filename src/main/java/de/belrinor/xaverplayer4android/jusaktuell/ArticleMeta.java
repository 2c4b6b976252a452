package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Article identity fields; all are null until assigned.
 */
public final class ArticleMeta
{
  //
  final AppConfig appConfig;
  //
  public String id;
  public String title;
  public String link;
  //
  public ArticleMeta(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
