package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Starts visible; callers must clear it explicitly.
 */
public final class VisibilityFlag
{
  //
  final AppConfig appConfig;
  //
  public boolean visible;
  //
  public VisibilityFlag(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.visible = true;
  }
}
