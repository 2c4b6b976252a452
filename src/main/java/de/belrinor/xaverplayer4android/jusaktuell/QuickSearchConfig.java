/*
 * Quick search items, starting as a zero-length array rather than null.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class QuickSearchConfig
{
  //
  public NamedItem[] items;
  //
  public QuickSearchConfig()
  {
    this.items = new NamedItem[0];
  }
}
