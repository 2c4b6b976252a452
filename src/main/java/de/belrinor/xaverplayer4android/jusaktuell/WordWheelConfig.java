package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults to a word-wheel limit of three with an empty role name list.
 */
public final class WordWheelConfig
{
  //
  public int limit;
  public List<TitledItem> names;
  //
  public WordWheelConfig()
  {
    // set default value
    this.limit = 3;
    // The role listener appends names here in document order.
    this.names = new ArrayList();
  }
  //
}
