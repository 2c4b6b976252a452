package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Stores a view index, zero until assigned.
 */
public final class ViewPosition
{
  //
  final AppConfig appConfig;
  //
  public int size;
  //
  public ViewPosition(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
