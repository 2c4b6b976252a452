/*
 * Start page entries with two linear lookups. getSelected returns the first entry flagged
 * isStartpageEntry, and findByName returns the first entry whose target equals the name, ignoring
 * case. Both return null when nothing matches or the list is empty. Every entry must be a
 * StartPageEntry or the casts throw.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;
import java.util.Iterator;

public final class StaticsConfig
{
  //
  final AppConfig appConfig;
  //
  public ArrayList entries;
  //
  public StaticsConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.entries = new ArrayList();
  }
  //
  public final StartPageEntry getSelected()
  {
    StartPageEntry section = null;

    final Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
    {
      final StartPageEntry hit = (StartPageEntry) iterator.next();
      if (hit.isStartpageEntry)
      {
        section = hit;
        break;
      }
    }

    return section;
  }
  //
  public final StartPageEntry findByName(final String name)
  {
    StartPageEntry section = null;

    final Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
    {
      final StartPageEntry hit = (StartPageEntry) iterator.next();
      if (hit.target.equalsIgnoreCase(name))
      {
        section = hit;
        break;
      }
    }

    return section;
  }
  //
}
