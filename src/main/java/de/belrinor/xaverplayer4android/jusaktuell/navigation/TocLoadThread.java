/*
 * Walks a TOC cursor off the UI thread, appending one TocRow per row to the fragment's TOCentries,
 * then posts TocAdapterUpdater to the UI thread.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.database.Cursor;


final class TocLoadThread extends Thread {
	final TocFragment	fragment;

	final Cursor cursor;

	TocLoadThread(final TocFragment fragment, final String name, final Cursor cursor) {
		super(name);
		this.fragment = fragment;
		this.cursor = cursor;
	}

	@Override
	public final void run() {
		super.run();
		
		while( this.cursor.moveToNext() ) {
			
			// TocRow receives id, page_id, parent, anchor and display, in that order.
			fragment.TOCentries.add(
					 new TocRow(
							 this.cursor.getInt( 0 ),
							 this.cursor.getInt( 2 ),
							 this.cursor.getInt( 3 ),
							 this.cursor.getString( 4 ),
							 this.cursor.getString( 1 )
							 )
				);
		}

		fragment.getActivity().runOnUiThread(
				new TocAdapterUpdater( this )
			);
	}
}
