package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Small font size, zero until set.
 */
public final class SmallFontConfig
{
  //
  final AppConfig appConfig;
  //
  public int size;
  //
  public SmallFontConfig(final AppConfig appConfig)
  {
    // Only stores the owner; nothing in this class reads it.
    this.appConfig = appConfig;
  }
}
