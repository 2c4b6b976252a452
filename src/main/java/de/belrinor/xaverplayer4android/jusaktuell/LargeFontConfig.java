package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The large font size, zero until assigned.
 */
public final class LargeFontConfig
{
  //
  final AppConfig appConfig;
  //
  public int size;
  //
  public LargeFontConfig(final AppConfig appConfig)
  {
    // LargeFontListener sets size, using 100 when the attribute is missing.
    this.appConfig = appConfig;
  }
}
