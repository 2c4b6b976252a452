package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Stores a scroll position, zero until assigned.
 */
public final class ScrollPosition
{
  //
  final AppConfig appConfig;
  //
  public int size;
  //
  public ScrollPosition(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
