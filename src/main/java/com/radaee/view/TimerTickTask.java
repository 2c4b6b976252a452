/*
 * Posts an empty what 100 message to owner.handler on each timer tick.
 */
package com.radaee.view;

import java.util.TimerTask;

final class TimerTickTask extends TimerTask
{
	final RenderThread owner;
	TimerTickTask(RenderThread thread)
	{
		owner = thread;
	}
	@Override
	public final void run()
	{
		owner.handler.sendEmptyMessage(100);
	}
}
