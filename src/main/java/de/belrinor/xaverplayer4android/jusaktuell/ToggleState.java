package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Flag holder, false until set.
 */
public final class ToggleState
{
  //
  final AppConfig appConfig;
  //
  public boolean updateAllPossible;
  //
  public ToggleState(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
