package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;

/**
 * The items list is never null; text is null until set.
 */
public final class UpdatesStaticsConfig
{
  //
  public String text;
  public ArrayList items;
  //
  public UpdatesStaticsConfig()
  {
    this.text = null;
    this.items = new ArrayList();
  }
  //
}
