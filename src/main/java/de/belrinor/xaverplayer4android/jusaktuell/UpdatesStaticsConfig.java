package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;

/**
 * The files list is never null; baseUrl is null until set.
 */
public final class UpdatesStaticsConfig
{
  //
  public String baseUrl;
  /**
   * A raw list; the element type is not fixed here.
   */
  public ArrayList files;
  //
  public UpdatesStaticsConfig()
  {
    this.baseUrl = null;
    this.files = new ArrayList();
  }
  //
}
