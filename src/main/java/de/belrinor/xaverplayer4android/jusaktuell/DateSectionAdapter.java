/*
 * Sectioned list adapter that puts a date header before each run of articles sharing a date.
 * buildRows reads column 2 of each cursor row as seconds and adds a FULL-style date string
 * whenever the value differs from the previous row, then one null row per article. bindDivider
 * shows those strings in the divider TextView.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateSectionAdapter extends SectionedListAdapter
{
  //
  private static final String TAG = DateSectionAdapter.class.getSimpleName();
  //
  private int dateColumn;
  //
  public DateSectionAdapter(final Activity activity, final ListAdapter articleAdapter)
  {
    super(activity, articleAdapter);
    this.dateColumn = -1;
    //
    this.dateColumn = 2;
    this.rebuild(false);
  }
  //
  @Override
  public final void bindDivider(final View divider, final Object data)
  {
    final String section = (String) data;
    final TextView titleField = (TextView) divider;
    titleField.setText(section);
  }
  //
  @Override
  public final void buildRows(final ListAdapter adapter, final ArrayList rows)
  {
    // Example: dates 100, 100, 200 give rows [date(100), null, null, date(200), null]. Items that
    // are not cursors get only the null row.
    if (this.dateColumn != -1)
    {
      long currentDate = -1;
      //
      for (int i = 0; i < adapter.getCount(); i++)
      {
        final Object item = adapter.getItem(i);
        if (item instanceof Cursor)
        {
          final Cursor cursor = (Cursor) item;
          //
          final long date = cursor.getLong(this.dateColumn);
          //
          if (currentDate != date)
          {
            final DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
            // Seconds are scaled to milliseconds for Date, in the default locale's full date
            // style.
            final String dateStr = df.format(new Date(date * 1000));
            currentDate = date;
            //
            rows.add(dateStr);
          }
        }
        //
        rows.add(null);
      }
    }
  }
  //
}
