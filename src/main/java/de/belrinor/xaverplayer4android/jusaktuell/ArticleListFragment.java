/*
 * List fragment with its own layout, an optional title bar and click highlighting. onCreateView
 * inflates a layout that must hold list_title and android.R.id.empty. setListTitle and
 * setEmptyText write into those views, so both need getView() to be non-null, that is, they must
 * run after the view exists. A row click recolors the main_text of the visible rows so that only
 * the clicked row shows the selected color.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class ArticleListFragment extends ListFragment
{
  //
  public final void setListTitle(String listTitle)
  {
    ((TextView) getView().findViewById(R.id.list_title)).setText(listTitle);
    getView().findViewById(R.id.list_title).setVisibility(View.VISIBLE);
  }
  //
  //
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.default_list_layout, container, false);
  }
  //
  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    super.onListItemClick(l, v, position, id);
    // change text color after click
    for (int i = 0; i < getListAdapter().getCount(); i++)
    {
      // getChildAt only covers rows on screen and returns null beyond them, so indexes past the
      // visible rows are skipped.
      if (getListView().getChildAt(i) != null && getListView().getChildAt(i).findViewById(R.id.main_text) != null)
      {
        TextView tvMain_text = (TextView) getListView().getChildAt(i).findViewById(R.id.main_text);
        if (tvMain_text != null)
        {
          // i counts the visible rows, position the adapter's rows from the top of the list
          if (i != position - getListView().getFirstVisiblePosition())
          {
            // Example: with first visible position 4 and a click on position 6, child 2 gets
            // article_selected and every other visible row gets primary_text.
            tvMain_text.setTextColor(getResources().getColor(R.color.primary_text));
          }
          else
          {
            tvMain_text.setTextColor(getResources().getColor(R.color.article_selected));
          }
        }
      }
    }
  }
  //
  @Override
  public void setEmptyText(CharSequence text)
  {
    ((TextView) getView().findViewById(android.R.id.empty)).setText(text);
  }
  //
}
