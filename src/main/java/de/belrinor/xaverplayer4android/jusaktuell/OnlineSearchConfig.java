package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Online search section title, display text and URL; all are null until assigned.
 */
public final class OnlineSearchConfig
{
  //
  final AppConfig appConfig;
  //
  public String sectionTitle;
  public String title;
  public String link;
  //
  public OnlineSearchConfig(final AppConfig appConfig)
  {
    // HitlistConfig leaves onlineSearch null, so this object exists only once something creates
    // it.
    this.appConfig = appConfig;
  }
}
