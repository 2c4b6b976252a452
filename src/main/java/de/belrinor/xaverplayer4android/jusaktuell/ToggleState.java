package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Flag holder, false until set.
 */
public final class ToggleState
{
  //
  final AppConfig appConfig;
  //
  public boolean enabled;
  //
  public ToggleState(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
