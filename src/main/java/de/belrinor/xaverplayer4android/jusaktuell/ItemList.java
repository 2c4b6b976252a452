package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is never null; it starts empty.
 */
public final class ItemList
{
  //
  public List<TitledItem> items;
  //
  public ItemList()
  {
    this.items = new ArrayList();
  }
}
