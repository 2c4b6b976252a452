package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Starts deletable; only the config can clear it.
 */
public final class VisibilityFlag
{
  //
  final AppConfig appConfig;
  //
  public boolean deletable;
  //
  public VisibilityFlag(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.deletable = true;
  }
}
