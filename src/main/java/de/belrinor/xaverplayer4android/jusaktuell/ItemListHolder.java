package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Starts as an empty array, not null, so loops over it are always safe.
 */
public final class ItemListHolder
{
  //
  public NamedItem[] items;
  //
  public ItemListHolder()
  {
    this.items = new NamedItem[0];
  }
}
