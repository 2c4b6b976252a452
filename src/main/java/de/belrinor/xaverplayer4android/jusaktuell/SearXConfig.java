package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Search fields with a timeout that starts at 0.
 */
public final class SearXConfig
{
  //
  final AppConfig appConfig;
  //
  public List<SearchQuery> searchFields;
  public HitlistConfig hitlist;
  public int timeout;
  public SearchConfig feedSearch;
  //
  public SearXConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.searchFields = new ArrayList();
    this.hitlist = new HitlistConfig(this.appConfig);
    this.timeout = 0;
    this.feedSearch = new SearchConfig();
  }
  //
  // export selected Filter
  public final SearchQuery getSelected()
  {
    // Returns the first entry with negated set, or null when none has it or the list is empty.
    SearchQuery selectedEntry = null;
    //
    final Iterator entryIterator = this.searchFields.iterator();
    //
    while (entryIterator.hasNext())
    {
      // Every element must be a SearchQuery or this cast throws.
      final SearchQuery entry = (SearchQuery) entryIterator.next();
      if (entry.negated)
      {
        selectedEntry = entry;
        break;
      }
    }

    return selectedEntry;
  }
  //
}
