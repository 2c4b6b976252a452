/*
 * Holds a range of character indices on one Page chosen by two points and draws, measures and
 * extracts it. select calls page.d() once, maps both points with page.a(float[]), orders the two
 * indices and adjusts them with page.b. drawSelection, the bounds getters and getText read that
 * range, and close calls page.a() and drops the page.
 */
package com.radaee.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.radaee.pdf.Global;
import com.radaee.pdf.Page;

public final class TextSelection
{
	protected Page page;
	protected int startIndex;
	protected int endIndex;
	/**
	 * Gates every reader: until select has run they draw nothing or return null.
	 */
	protected boolean opened = false;
	/**
	 * Set when the second point mapped to a lower index, so getStartBounds still reports the
	 * character at (x0, y0).
	 */
	protected boolean reversed = false;
	Paint paint = new Paint();
	public TextSelection(Page pg)
	{
		page = pg;
		startIndex = -1;
		endIndex = -1;
		paint.setStyle(Paint.Style.FILL);
	}
	public final void close()
	{
		if( page != null )
		{
			page.a();
			page = null;
		}
	}
	public final void select(float x0, float y0, float x1, float y1)
	{
		if( !opened )
		{
			page.d();
			opened = true;
		}
		float []pt = new float[2];
		pt[0] = x0; pt[1] = y0;
		startIndex = page.a(pt);
		pt[0] = x1; pt[1] = y1;
		endIndex = page.a(pt);
		if( startIndex > endIndex )
		{
			int tmp = startIndex;
			startIndex = endIndex;
			endIndex = tmp;
			reversed = true;
		}
		else
		{
			reversed = false;
		}
		// After ordering, b gets -1 for the lower index and 1 for the upper one.
		startIndex = page.b(startIndex, -1);
		endIndex = page.b(endIndex, 1);
	}
	public final void drawSelection(Canvas canvas, float scale, float page_height, int view_left, int view_top)
	{
		if( startIndex < 0 || endIndex < 0 || !opened ) 
			return;
		float[] rc_tmp = new float[4];   
		float[] rc_curs = new float[4];
		float[] rc_draw = new float[4];  
		// Global.d_3 is split as a packed ARGB int, e.g. 0x80FF0000 gives a 128, r 255, g 0, b 0.
		int a = (Global.d_3 >> 24) & 0xff;
		int r = (Global.d_3 >> 16) & 0xff;
		int g = (Global.d_3 >> 8) & 0xff;
		int b = (Global.d_3) & 0xff;
		paint.setARGB(a, r, g, b);
		page.a(startIndex, rc_tmp);
		rc_curs[0] = rc_tmp[0];
		rc_curs[1] = rc_tmp[1];
		rc_curs[2] = rc_tmp[2];
		rc_curs[3] = rc_tmp[3];
		// Characters join the current run while they share its rc[1] and rc[3] and sit within half
		// a height (width here is rc[3] - rc[1]) of it, e.g. run x 10..20 with height 12 takes a
		// char at 25..30 since 20 + 6 > 25, giving 10..30; any break draws the run and starts a
		// new one.
		for(int i = startIndex + 1; i <= endIndex; i++)
		{
			page.a(i, rc_tmp);
			float width = rc_tmp[3] - rc_tmp[1];
			if( (rc_curs[1] != rc_tmp[1] || rc_curs[3] != rc_tmp[3] || (rc_curs[2] + width / 2) <= rc_tmp[0] || (rc_curs[0] - width / 2) >= rc_tmp[2]))
			{
				//draw it
				rc_draw[0] = rc_curs[0] * scale;     rc_draw[1] = (page_height - rc_curs[3]) * scale;	
				// (page_height - y) * scale flips y, e.g. page_height 800, y 700, scale 2 gives
				// 200.
				rc_draw[2] = rc_curs[2] * scale;     rc_draw[3] = (page_height - rc_curs[1]) * scale;	
				canvas.drawRect(rc_draw[0] + view_left, rc_draw[1] + view_top, rc_draw[2] + view_left, (int)(view_top + rc_draw[3]), paint);
				rc_curs[0] = rc_tmp[0];
				rc_curs[1] = rc_tmp[1];
				rc_curs[2] = rc_tmp[2];
				rc_curs[3] = rc_tmp[3];
			}
			else
			{
				if( rc_curs[0] > rc_tmp[0] ) rc_curs[0] = rc_tmp[0];
				if( rc_curs[2] < rc_tmp[2] ) rc_curs[2] = rc_tmp[2];
			}
		}
		// The last run is still open after the loop and is drawn here.
		rc_draw[0] = rc_curs[0] * scale;    rc_draw[1] = (page_height - rc_curs[3]) * scale;	
		rc_draw[2] = rc_curs[2] * scale;    rc_draw[3] = (page_height - rc_curs[1]) * scale;	
		canvas.drawRect(rc_draw[0] + view_left, rc_draw[1] + view_top, rc_draw[2] + view_left, (int)(view_top + rc_draw[3]), paint);
	}
	public final int[] getStartBounds(float scale, float page_height, int view_left, int view_top)
	{
		if( startIndex < 0 || endIndex < 0 || !opened ) 
			return null;
		float []rc = new float[4];
		if( !reversed )
			page.a(startIndex, rc);
		else
			page.a(endIndex, rc);
		// Same y flip as drawSelection, truncated to whole pixels.
		return new int[]{(int)(rc[0] * scale) + view_left, (int)((page_height - rc[3]) * scale) + view_top,
				(int)(rc[2] * scale) + view_left, (int)((page_height - rc[1]) * scale) + view_top};
	}
	public final int[] getEndBounds(float scale, float page_height, int view_left, int view_top)
	{
		if( startIndex < 0 || endIndex < 0 || !opened ) 
			return null;
		float []rc = new float[4];
		if( !reversed )
			page.a(endIndex, rc);
		else
			page.a(startIndex, rc);
		return new int[]{(int)(rc[0] * scale) + view_left, (int)((page_height - rc[3]) * scale) + view_top,
				(int)(rc[2] * scale) + view_left, (int)((page_height - rc[1]) * scale) + view_top};
	}
	public final String getText()
	{
		if( startIndex < 0 || endIndex < 0 || !opened ) 
			return null;
		// endIndex is inclusive, hence the + 1.
		return page.a(startIndex, endIndex + 1);
	}
}
