/*
 * Runs on the render worker's looper and does the slow work that RenderThread queues, picking the
 * job by msg.what. Tile jobs (0 render, 1 release) and strip jobs (3 render, 4 free) act on the
 * object in msg.obj. Job 2 moves a TextHighlighter search to its next or previous match and
 * reports the outcome as a what 1 message. Rendered tiles and search results go back through
 * owner.handler, the Handler given to RenderThread, and what 100 quits this looper.
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.radaee.pdf.Matrix;

final class RenderHandler extends Handler
{
	/**
	 * Reached on every post back, so owner.handler must stay set while jobs remain queued; destroy
	 * clears it only after the looper has quit.
	 */
	final RenderThread owner;
	RenderHandler(RenderThread thread, Looper looper)
	{
		super(looper);
		owner = thread;
	}
	@Override
    public final void handleMessage(Message msg) 
	{
		 if (msg == null) 
		 {
			 this.getLooper().quit();
			 return;
		 }
		 if (msg.what == 0) 
		 {
			 Tile tile = (Tile) msg.obj;
			 tile.render();
			 // The tile is rendered here on the worker thread, then the same object is posted as
			 // what 0 so owner.handler's thread picks up the result.
			 owner.handler.sendMessage(owner.handler.obtainMessage(0, msg.obj));
			 // Drops the message's reference before the looper recycles the Message.
			 msg.obj = null;
			 super.handleMessage(msg);
		 }
		 else if (msg.what == 1) 
		 {
			 Tile tile = (Tile) msg.obj;
			 // Sent by RenderThread.cancelTask, which has already set tile.ready false.
			 tile.release();
			 msg.obj = null;
			 super.handleMessage(msg);
		 }
		 else if (msg.what == 2) 
		 {
			 TextHighlighter high = (TextHighlighter) msg.obj;
			 // doc_count bounds pageIndex in both search directions.
			 int doc_count = high.document.b;
			 int ret = 0;
			 // A negative direction searches backward from pageIndex toward page 0; otherwise it
			 // searches forward.
			 if( high.direction < 0 )
			 {
				 // Skips pages until one has a match left, stopping on searchDone or past the
				 // first page; each exhausted page is freed before moving on.
				 while((high.page == null || high.currentMatch < 0) && high.pageIndex >= 0 && !high.searchDone)
				 {
					 // A null page means the next page must be opened; pageIndex is first clamped
					 // to doc_count - 1, so a start index past the end begins on the last page.
					 if( high.page == null )
					 {
						 if( high.pageIndex >= doc_count )
							 high.pageIndex = doc_count - 1;
						 high.page = high.document.a(high.pageIndex);
						 high.page.d();
						 high.finder = high.page.a(high.text, high.matchCase, high.wholeWord);
						 if( high.finder == null ) 
							 high.matchCount = 0;
						 else 
							 high.matchCount = high.finder.a();
						 // Backward search starts at the last match, e.g. 3 matches gives 2; with
						 // 0 matches this is -1, so the check below frees the page at once and
						 // moves to pageIndex - 1.
						 high.currentMatch = high.matchCount - 1;
					 }
					 if( high.currentMatch < 0 )
					 {
						 if( high.finder != null )
						 {
							 high.finder.b();
							 high.finder = null;
						 }
						 high.page.a();
						 high.page = null;
						 high.matchCount = 0;
						 high.pageIndex--;
					 }
				 }//while
				 // ret 0 means no further match was found and all page resources are released; ret
				 // 1 means page and finder stay open at currentMatch.
				 if( high.searchDone || high.pageIndex < 0 )
				 {
					 ret = 0;
					 if( high.finder != null )
					 {
						 high.finder.b();
						 high.finder = null;
					 }
					 if( high.page != null )
					 {
						 high.page.a();
						 high.page = null;
					 }
				 }
				 else
				 {
					 ret = 1;
				 }
			 }
			 else
			 {
				 // Forward mirror of the backward loop: a page is exhausted once currentMatch
				 // reaches matchCount, and then its finder and page are freed and pageIndex rises
				 // by one.
				 while((high.page == null || high.currentMatch >= high.matchCount) &&  high.pageIndex < doc_count && !high.searchDone)
				 {
					 if( high.page == null )
					 {
						 // A negative start index begins at page 0.
						 if( high.pageIndex < 0 )
							 high.pageIndex = 0;
						 high.page = high.document.a(high.pageIndex);
						 high.page.d();
						 high.finder = high.page.a(high.text, high.matchCase, high.wholeWord);
						 if( high.finder == null ) 
							 high.matchCount = 0;
						 else 
							 high.matchCount = high.finder.a();
						 high.currentMatch = 0;
					 }
					 if( high.currentMatch >= high.matchCount )
					 {
						 if( high.finder != null )
						 {
							 high.finder.b();
							 high.finder = null;
						 }
						 high.page.a();
						 high.page = null;
						 high.matchCount = 0;
						 high.pageIndex++;
					 }
				 }//while
				 // Past the last page or stopped by searchDone: free whatever is still open and
				 // report 0.
				 if( high.searchDone || high.pageIndex >= doc_count )
				 {
					 ret = 0;
					 if( high.finder != null )
					 {
						 high.finder.b();
						 high.finder = null;
					 }
					 if( high.page != null )
					 {
						 high.page.a();
						 high.page = null;
					 }			 
				 }
				 else
				 {
					 ret = 1;
				 }
			 }
			 // signal runs before the result is posted; ret travels as arg1 of a what 1 message.
			 high.signal();
			 owner.handler.sendMessage(owner.handler.obtainMessage(1, ret, 0));
			 msg.obj = null;
			 super.handleMessage(msg);
		 }
		 else if (msg.what == 3) //stripTile render
		 {
			StripTile stripTile = (StripTile)msg.obj;
			// In layout 0 strips differ only in offsetY, subtracted from the matrix's last
			// argument, and the bitmap is tileSize wide by span tall.
			if( stripTile.owner.layout == 0 )
			{
				Matrix mat = new Matrix(stripTile.owner.scale, -stripTile.owner.scale, 0, stripTile.owner.document.c(stripTile.owner.pageIndex) * stripTile.owner.scale - stripTile.offsetY);
				stripTile.render(stripTile.owner.document, stripTile.owner.pageIndex, mat, stripTile.owner.tileSize, stripTile.span);
				mat.a();
			}
			else
			{
				// In layout 1 offsetX is negated into the third argument and the bitmap is span
				// wide by tileSize tall.
				Matrix mat = new Matrix(stripTile.owner.scale, -stripTile.owner.scale, -stripTile.offsetX, stripTile.owner.tileSize);
				stripTile.render(stripTile.owner.document, stripTile.owner.pageIndex, mat, stripTile.span, stripTile.owner.tileSize);
				mat.a();
			}	 
		 }
		 else if (msg.what == 4) 
		 {
			// Sent by cancelStrip, which has already put a fresh StripTile in the grid slot, so
			// this frees only the detached object.
			StripTile stripTile = (StripTile)msg.obj;
			if( stripTile.page != null )
				stripTile.page.a();
			if( stripTile.bitmap != null )
				stripTile.bitmap.recycle();
			stripTile.page = null;
			stripTile.bitmap = null;
		 }
		 else if(msg.what == 100)
		 {    
			  // Sent by RenderThread.destroy, which then joins; run returns once Looper.loop ends.
			  super.handleMessage(msg);
			  getLooper().quit();
		 }
  }
}
