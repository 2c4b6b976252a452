/*
 * Owns a worker thread with its own Looper and RenderHandler and turns tile and strip queue or
 * cancel requests into messages for it. start blocks until run has built workerHandler, then
 * schedules a TimerTickTask every 100 ms. Results and ticks arrive on handler, the Handler given
 * to the constructor. destroy stops the timer, asks the worker looper to quit and joins it.
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public final class RenderThread extends Thread
{
	/**
	 * Gets rendered tiles (what 0), search results (what 1) and timer ticks (what 100).
	 */
	Handler handler = null;
	private Handler workerHandler = null;	
	private Timer timer;
	private TimerTask timerTask = null;
	private boolean ready = false;
	private boolean waiting = false;
	protected RenderThread(Handler h) 
	{
		handler = h;
	}
	/**
	 * Both methods lock this, so whichever runs first the hand-off is kept: a signal before the
	 * wait leaves ready true for this call to consume.
	 */
	private synchronized void awaitReady()
	{
		try 
		{
			if(ready)    
				ready = false;
			else 
			{
				waiting = true;
				wait();
				waiting = false;
			}
		} 
		catch (Exception ex){}
	}
	private synchronized void signalReady() 
	{
		if(waiting) 
			notify();
		else 
			ready = true;
	}
	/**
	 * tile.ready stops double queueing; an already queued tile is ignored, otherwise it is marked
	 * with state 0 and sent as what 0.
	 */
	protected final void queueTask(Tile tile)
	{
		boolean add = false;
		if( !tile.ready )
		{
			add = true;
			tile.ready = true;
			tile.state = 0;
		}
		if( add )	
			workerHandler.sendMessage(workerHandler.obtainMessage(0, tile));
	}
	protected final void queueStrip(TileGrid grid, int tile_index)
	{
		StripTile stripTile = grid.tiles[tile_index];
		// Strip states: 0 initial, 1 queued, 2 rendered, -1 cancelled; a cancelled strip may still
		// be in the worker's hands, so a copy with the same offsets and span takes its slot.
		if( stripTile.state == 1 || stripTile.state == 2 )
		{
			stripTile = null;//already in queue or rendered
		}
		else
		{
			if( stripTile.state == -1 )//tile is in cancel state now, it will recycle by itself
			{
				stripTile = new StripTile(grid, stripTile);
				grid.tiles[tile_index] = stripTile;
			}
			stripTile.state = 1;
		}
		if( stripTile != null )	
			workerHandler.sendMessage(workerHandler.obtainMessage(3, stripTile));
	}
	/**
	 * Only a queued tile (ready true) is cancelled; a state of 0 or below becomes -1 and page.b()
	 * runs before what 1 queues the release.
	 */
	protected final void cancelTask(Tile tile)
	{
		boolean add = false;
		if( tile.ready )
		{
			add = true;
			tile.ready = false;
			if( tile.state <= 0 )
				tile.state = -1;
			if( tile.page != null )
				tile.page.b();
		}
		if( add )
			workerHandler.sendMessage(workerHandler.obtainMessage(1, tile));
	}
	protected final void cancelStrip(TileGrid grid, int tile_index)
	{
		StripTile stripTile = grid.tiles[tile_index];
		// Queued (1) and rendered (2) strips are replaced by a copy whose state defaults to 0 and
		// the old one is sent as what 4; a queued one is first marked -1 so StripTile.render drops
		// its bitmap.
		if( stripTile.state == 1 )
		{
			if( stripTile.state != 2 && stripTile.state != -1 )
			{
				if( stripTile.page != null )
					stripTile.page.b();
				stripTile.state = -1;
			}
			grid.tiles[tile_index] = new StripTile(grid, stripTile);
		}
		else if( stripTile.state == 2 )
		{
			grid.tiles[tile_index] = new StripTile(grid, stripTile);
		}
		else
		{
			stripTile = null;
		}
		if( stripTile != null )
			workerHandler.sendMessage(workerHandler.obtainMessage(4, stripTile));
	}
	public final synchronized void destroy()
	{
		try
		{
			// The timer goes first so no tick is posted to handler after it is cleared.
			timer.cancel();
			timerTask.cancel();
			timer = null;
			timerTask = null;
			workerHandler.sendEmptyMessage(100);
			join();
			workerHandler = null;
			handler = null;
		}catch(InterruptedException e){}
	}
	@Override
	public final void run() 
	{
		Looper.prepare();  
		workerHandler = new RenderHandler(this, Looper.myLooper());
		// Signals only after workerHandler is set, since start goes on to code that sends to it.
		signalReady();
		Looper.loop();
	}
	@Override
	public final void start()
	{
		super.start();
		awaitReady();
		timer = new Timer();
		timerTask = new TimerTickTask(this);
		timer.schedule(timerTask, 100, 100);
	}
}
