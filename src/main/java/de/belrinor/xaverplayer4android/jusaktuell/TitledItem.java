package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Level defaults to 1 for every item.
 */
public class TitledItem
{
  //
  public String title;
  public int level;
  //
  public TitledItem(final String title)
  {
    this.level = 1;
    this.title = title;
  }
}
