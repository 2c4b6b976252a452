package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Drawer rows: position 0 is the login header and position n holds items[n-1]. For example, 3
 * items give 4 rows.
 */
public final class DrawerAdapter extends BaseAdapter {
  public DrawerAdapter(MainActivity activity, List items, String header, boolean loggedIn) {
    this.activity = activity;
    this.items = items;
    this.header = header;
    this.loggedIn = loggedIn;
  }

  public final int getCount() {
    // the header row comes before the items
    return this.items.size() + 1;
  }

  public final Object getItem(int position) {
    Object object;
    if (position == 0) {
      object = this.header;
    } else {
      object = this.items.get(position - 1);
    }
    return object;
  }

  public final long getItemId(int position) {
    return position;
  }

  // The header row has no drawer item, so it takes no clicks.
  public final boolean isEnabled(int position) {
    return position > 0;
  }

  // The header row and the item rows have their own layouts, so a recycled view is only passed in
  // for a row of the same type.
  public final int getViewTypeCount() {
    return 2;
  }

  public final int getItemViewType(int position) {
    return position == 0 ? 0 : 1;
  }

  public final View getView(int position, View view, ViewGroup parent) {
    if (this.inflater == null)
      this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The header view is not bound to any data; only a new view is inflated for it.
    if (position == 0) {
      if (view == null)
        view = this.inflater.inflate(R.layout.drawer_item_login, null);
    } else if (position > 0) {
      DrawerItem drawerItem = (DrawerItem)getItem(position);
      // A recycled view here is always an item row, since the header has its own view type.
      if (view == null)
        view = this.inflater.inflate(R.layout.drawer_item_navigation, null);
      ImageView iconView = (ImageView)view.findViewById(R.id.drawer_item_navigation_icon);
      TextView captionView = (TextView)view.findViewById(R.id.drawer_item_navigation_caption);
      iconView.setImageResource(drawerItem.iconRes);
      captionView.setText(drawerItem.caption);
    }
    return view;
  }

  private MainActivity activity;

  private String header;

  private List items;

  private LayoutInflater inflater;

  private boolean loggedIn;
}
