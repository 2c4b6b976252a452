package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * The normal font size, zero until assigned.
 */
public final class NormalFontConfig
{
  //
  final AppConfig appConfig;
  //
  public int size;
  //
  public NormalFontConfig(final AppConfig appConfig)
  {
    // Only the config reference is set here; size is written directly from outside.
    this.appConfig = appConfig;
  }
}
