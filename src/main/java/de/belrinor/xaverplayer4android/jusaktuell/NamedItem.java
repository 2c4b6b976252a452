package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The weight default of 1 comes from TitledItem.
 */
public final class NamedItem extends TitledItem
{
  //
  final AppConfig appConfig;
  //
  public String regsub;
  //
  public NamedItem(final AppConfig appConfig, final String title)
  {
    super(title);
    this.appConfig = appConfig;
  }
}
