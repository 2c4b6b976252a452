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
  public List<SearchFieldConfig> searchFields;
  public HitlistConfig hitlist;
  /**
   * Keeps 0 until something assigns it; nothing here checks the range.
   */
  public int timeout;
  public FeedSearchConfig feedSearch;
  //
  public SearXConfig(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.searchFields = new ArrayList();
    // hitlist shares the owning AppConfig; feedSearch is built without it.
    this.hitlist = new HitlistConfig(this.appConfig);
    this.timeout = 0;
    this.feedSearch = new FeedSearchConfig();
  }
  //
  // export selected Filter
  public final SearchFieldConfig getSelected()
  {
    // Returns the first entry with useForHighlighting set, or null when none has it or the list is empty.
    SearchFieldConfig selectedEntry = null;
    //
    final Iterator entryIterator = this.searchFields.iterator();
    //
    while (entryIterator.hasNext())
    {
      // Every element must be a SearchFieldConfig or this cast throws.
      final SearchFieldConfig entry = (SearchFieldConfig) entryIterator.next();
      if (entry.useForHighlighting)
      {
        selectedEntry = entry;
        break;
      }
    }

    return selectedEntry;
  }
  //
}
