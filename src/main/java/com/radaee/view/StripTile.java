/*
 * One band of a TileGrid page, rendered on the worker thread into its own Bitmap and drawn onto a
 * Canvas when asked. state runs 0, 1 queued, 2 rendered or -1 cancelled; render checks it after
 * drawing, so a strip cancelled mid-render discards its bitmap.
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

public final class StripTile
{
	int offsetX;
	int offsetY;
	int span;
	int state;
	Bitmap bitmap;
	Page page;
	final TileGrid owner;
	final void render(Document doc, int no, Matrix mat, int width, int height)
	{
		page = doc.a(no);
		Bitmap bmp = Bitmap.createBitmap(width, height, owner.config);
		bmp.eraseColor(Color.WHITE);
		page.a(bmp, mat);
		if(state != -1)
		{
			state = 2;
			bitmap = bmp;
		}
		else//cancelled while rendering
		{
			bmp.recycle();
			bitmap = null;
		}
	}
	StripTile(TileGrid o)
	{
		owner = o;
		if( TileGrid.tilePaint == null )
		{
			TileGrid.tilePaint = new Paint();
			TileGrid.tilePaint.setStyle(Paint.Style.FILL);
			TileGrid.tilePaint.setColor(Color.WHITE);
		}
	}
	/**
	 * Copies offsets and span but not state, bitmap or page, so the copy starts at state 0 with
	 * nothing rendered.
	 */
	StripTile(TileGrid o, StripTile tile)
	{
		owner = o;
		if( TileGrid.tilePaint == null )
		{
			TileGrid.tilePaint = new Paint();
			TileGrid.tilePaint.setStyle(Paint.Style.FILL);
			TileGrid.tilePaint.setColor(Color.WHITE);
		}
		offsetX = tile.offsetX;
		offsetY = tile.offsetY;
		span = tile.span;
	}
	/**
	 * False only when there is no bitmap and state is not 0, that is queued or cancelled; a strip
	 * never queued counts as drawn.
	 */
	protected final boolean draw(Canvas canvas, Rect src_rc, Rect dst_rc)
	{
		if( bitmap != null )
		{
			canvas.drawBitmap(bitmap, src_rc, dst_rc, null);
			return true;
		}
		else
		{
			if( state != 0 ) return false;
			return true;
		}
	}
	@Override
	protected final void finalize() throws Throwable 
	{
		if( page != null )
			page.a();
		if( bitmap != null )
			bitmap.recycle();
		super.finalize();
	}
}
