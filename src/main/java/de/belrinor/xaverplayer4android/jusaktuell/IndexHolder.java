package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Plain index holder, zero until set.
 */
public final class IndexHolder
{
  //
  final AppConfig appConfig;
  //
  public int size;
  //
  public IndexHolder(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
