package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Weight defaults to 1 for every item.
 */
public class TitledItem
{
  //
  public String title;
  public int weight;
  //
  public TitledItem(final String title)
  {
    this.weight = 1;
    this.title = title;
  }
}
