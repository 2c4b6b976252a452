package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Per-list view state; the flags start false and the sort settings get their defaults from the
 * shared config.
 */
public final class ListState
{
  //
  final AppConfig appConfig;
  //
  public int position;
  public SortSettings sortSettings;
  public boolean inDownload;
  public boolean ready;
  public boolean latestSelected;
  //
  public ListState(final AppConfig appConfig)
  {
    // The config is stored before the nested settings are built so they receive the same instance.
    this.appConfig = appConfig;
    //
    this.sortSettings = new SortSettings(this.appConfig);
    //
    this.inDownload = false;
    this.ready = false;
    this.latestSelected = false;
  }
  //
}
