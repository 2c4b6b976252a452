/*
 * Binds article cursor columns to row views for a SimpleCursorAdapter. main_text gets the column
 * as text, and sub_text gets the column read as a long timestamp, formatted with the date format
 * passed to the constructor. Returning true tells the adapter the view is handled, and false for
 * any other view leaves binding to the adapter's default.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class ArticleViewBinder implements SimpleCursorAdapter.ViewBinder
{
  //
  private static final String TAG = ArticleViewBinder.class.getSimpleName();
  //
  private DateFormat dateFormat;
  //
  public ArticleViewBinder(final DateFormat dateFormat)
  {
    this.dateFormat = dateFormat;
  }
  //
  @Override
  public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex)
  {
    // set text to the TextView "main_text"
    boolean bound;

    if (view.getId() == R.id.main_text)
    {
      final TextView textView = (TextView) view;
      textView.setText(cursor.getString(columnIndex));
      bound = true;
    }
    // format timestamp to "sub_text"
    else if (view.getId() == R.id.sub_text)
    {
      final TextView textView = (TextView) view;
      final long date = cursor.getLong(columnIndex);
      if (date >= 0)
      {
        textView.setText(this.dateFormat.format(new Date(date)));
        // A recycled row may come with the subtitle hidden.
        textView.setVisibility(View.VISIBLE);
      }
      else
      {
        // A negative value hides the subtitle, and GONE also frees its space in the row.
        textView.setVisibility(View.GONE);
      }
      bound = true;
    }
    else
    {
      bound = false;
    }

    return bound;
  }
  //
}
