/*
 * Single updateAllPossible flag, which is false until assigned because it has no initializer.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class UpdateConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean updateAllPossible;
  //
  public UpdateConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
  }
}
