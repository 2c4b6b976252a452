/*
 * Characters that must not split search terms. The array is empty by default and is replaced by a
 * SAX element's noSplitCharacters attribute when that attribute is present. A missing attribute
 * keeps the earlier value.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import org.xml.sax.Attributes;

public final class SplitConfig
{
  //
  public char[] noSplitCharacters;
  //
  public SplitConfig()
  {
    this.noSplitCharacters = new char[0];
  }
  //
  final void readAttributes(final Attributes attributes)
  {
    final String value = attributes.getValue("noSplitCharacters");
    if (value != null)
    {
      this.noSplitCharacters = value.toCharArray();
    }
  }
  //
}
