/*
 * Splits one page into StripTiles along its longer side, each tileSize pixels across the other
 * side, at a scale that makes that side exactly tileSize. tileIndexAt maps a page point to a
 * strip. drawRegion walks strips from the one holding (left, top) to the one holding (right,
 * bottom), copying each strip's share of the region into consecutive output rectangles, and
 * returns false at the first strip that cannot draw.
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.radaee.pdf.Document;

public final class TileGrid
{
	int layout;//0: tiles stacked vertically, 1: tiles side by side
	/**
	 * Shared by all grids and created by the first StripTile constructor to find it null.
	 */
	static Paint tilePaint;
	StripTile []tiles;
	int pageIndex;
	int tileSize;
	float scale;
	Document document;
	Bitmap.Config config = Bitmap.Config.ARGB_8888;
	protected TileGrid(Document doc, int no, int tile_size, Bitmap.Config cfg)
	{
		document = doc;
		pageIndex = no;
		tileSize = tile_size;
		config = cfg;
		layoutTiles();
	}
	private void layoutTiles()
	{
		float width = document.b(pageIndex);
		float height = document.c(pageIndex);
		if( width > height )//landscape
		{
			layout = 1;
			scale = tileSize / height;
			int bitsWidth = (int)(width * scale);
			// Integer division drops the remainder, so the last tile absorbs it; a long side that
			// float rounding leaves just below tileSize still gets one tile.
			int tiles_x = Math.max(1, bitsWidth / tileSize);
			tiles = new StripTile[tiles_x];
			for(int i = 0; i < tiles_x; i++)
			{
				tiles[i] = new StripTile(this);
				tiles[i].offsetX = tileSize * i;
				tiles[i].offsetY = 0;
				tiles[i].span = tileSize;
				tiles[i].state = 0;
				tiles[i].bitmap = null;
			}
			// E.g. width 1000, height 400, tileSize 256: scale 0.64, bitsWidth 640, two strips,
			// and the last spans 640 - 256 = 384.
			tiles[tiles_x - 1].span = bitsWidth - tiles[tiles_x - 1].offsetX;
		}
		else
		{
			layout = 0;
			scale = tileSize / width;
			int bitsHeight = (int)(height * scale);
			int tiles_y = Math.max(1, bitsHeight / tileSize);
			tiles = new StripTile[tiles_y];
			for(int i = 0; i < tiles_y; i++)
			{
				tiles[i] = new StripTile(this);
				tiles[i].offsetX = 0;
				tiles[i].offsetY = tileSize * i;
				tiles[i].span = tileSize;
				tiles[i].state = 0;
				tiles[i].bitmap = null;
			}
			// Same remainder rule vertically: bitsHeight 640 with tileSize 256 gives strips at 0
			// and 256, the second 384 tall.
			tiles[tiles_y - 1].span = bitsHeight - tiles[tiles_y - 1].offsetY;
		}
	}
	/**
	 * Layout 0 counts strips down from document.c(pageIndex) - y, layout 1 from x; e.g. x 500 at
	 * scale 0.64 gives 320 / 256 = 1. Out-of-range points clamp to the first or last strip.
	 */
	protected final int tileIndexAt(float x, float y)
	{
		int idx;
		if( layout == 0 )
			idx = (int)((document.c(pageIndex) - y) * scale) / tileSize;
		else
			idx = (int)((x) * scale) / tileSize;
		if( idx < 0 ) idx = 0;
		if( idx >= tiles.length ) idx = tiles.length - 1;
		return idx;
	}
	protected final boolean drawRegion(Canvas canvas, float left, float top, float right, float bottom, int out_left, int out_top, float out_scale)
	{
		int beg = tileIndexAt(left, top);
		int end = tileIndexAt(right, bottom);
		boolean ret;
		int index;
		StripTile tile;
		Rect src_rc = new Rect();
		Rect dst_rc = new Rect();
		float tile_scale = out_scale / scale;//tile bitmap pixels to output pixels
		if( layout == 0 )
		{
			src_rc.left = (int)(left * scale);
			src_rc.right = (int)(right * scale);
			dst_rc.left = out_left;
			dst_rc.right = out_left + (int)((right - left) * out_scale);
			// Each strip before the last is copied from the region's start down to its span; top
			// then moves to the strip's end in page units so the next strip starts at its own
			// offset 0.
			for(index = beg; index < end; index++)
			{
				tile = tiles[index];
				src_rc.top = (int)((document.c(pageIndex) - top) * scale) - tile.offsetY;
				src_rc.bottom = tile.span;
				dst_rc.top = out_top;
				// Destination size is the source pixel count times out_scale / scale.
				dst_rc.bottom = dst_rc.top + (int)(tile_scale * src_rc.height());
				if( !tile.draw(canvas, src_rc, dst_rc) )
					return false;
				top = document.c(pageIndex) - (tile.offsetY + tile.span) / scale;
				out_top = dst_rc.bottom;
			}
			// The last strip stops at the region's own bottom instead of its span.
			tile = tiles[index];
			src_rc.top = (int)((document.c(pageIndex) - top) * scale) - tile.offsetY;
			src_rc.bottom = (int)((document.c(pageIndex) - bottom) * scale) - tile.offsetY;
			dst_rc.top = out_top;
			dst_rc.bottom = dst_rc.top + (int)(tile_scale * src_rc.height());
			ret = tile.draw(canvas, src_rc, dst_rc); 
		}
		else
		{
			src_rc.top = (int)((document.c(pageIndex) - top) * scale);
			src_rc.bottom = (int)((document.c(pageIndex) - bottom) * scale);
			dst_rc.top = out_top;
			dst_rc.bottom = dst_rc.top + (int)((top - bottom) * out_scale);
			// Same walk across x: each strip runs to its span and left moves to its end.
			for(index = beg; index < end; index++)
			{
				tile = tiles[index];
				src_rc.left = (int)(left * scale) - tile.offsetX;
				src_rc.right = tile.span;
				dst_rc.left = out_left;
				dst_rc.right = dst_rc.left + (int)(tile_scale * src_rc.width());
				if( !tile.draw(canvas, src_rc, dst_rc) )
					return false;
				left = (tile.offsetX + tile.span) / scale;
				out_left = dst_rc.right;
			}
			tile = tiles[index];
			src_rc.left = (int)(left * scale) - tile.offsetX;
			src_rc.right = (int)(right * scale) - tile.offsetX;
			dst_rc.left = out_left;
			dst_rc.right = dst_rc.left + (int)(tile_scale * src_rc.width());
			ret = tile.draw(canvas, src_rc, dst_rc);
		}
		// Only the last strip's result is left here; any earlier failure already returned false.
		return ret;
	}
}
