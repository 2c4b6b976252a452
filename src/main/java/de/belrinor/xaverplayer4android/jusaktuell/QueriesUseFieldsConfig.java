/*
 * List of titled query fields, starting empty so callers can add to it without a null check.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;
import java.util.List;

public final class QueriesUseFieldsConfig
{
  //
  public List<TitledItem> items;
  //
  public QueriesUseFieldsConfig()
  {
    this.items = new ArrayList();
  }
}
