package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Search entries with a selection index that starts at 0.
 */
public final class ArticleSet
{
  //
  final AppConfig appConfig;
  //
  public List entries;
  public ArticleContainer articles;
  public int selectedIndex;
  public SearchConfig options;
  //
  public ArticleSet(final AppConfig appConfig)
  {
    this.appConfig = appConfig;
    //
    this.entries = new ArrayList();
    this.articles = new ArticleContainer(this.appConfig);
    this.selectedIndex = 0;
    this.options = new SearchConfig();
  }
  //
  // export selected Filter
  public final SearchQuery getSelected()
  {
    // Returns the first entry with negated set, or null when none has it or the list is empty.
    SearchQuery selectedEntry = null;
    //
    final Iterator entryIterator = this.entries.iterator();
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
