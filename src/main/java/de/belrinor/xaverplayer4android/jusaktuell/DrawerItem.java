/*
 * Holds one navigation drawer row: the caption and icon that DrawerAdapter shows, a highlight flag
 * and a click handler.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.View;

public final class DrawerItem {
  public DrawerItem(String caption, int iconRes, View.OnClickListener onClick) {
    this.caption = caption;
    this.iconRes = iconRes;
    this.onClick = onClick;
  }

  String caption;

  int iconRes;

  boolean highlighted;

  View.OnClickListener onClick;
}
