package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Small font size, zero until set.
 */
public final class SmallFontSizeConfig
{
  //
  final AppConfig appConfig;
  //
  public int size;
  //
  public SmallFontSizeConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
