/*
 * Watchdog that checks another AsyncTask once per second and calls onTimeout if that task is still
 * unfinished once timeoutSeconds have passed; it stops early when it is cancelled itself or when
 * the task finishes.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.os.AsyncTask;

/**
 * Timeout for search. If the timeout fires, {@link #onTimeout(AsyncTask)} is
 * called on the background thread.
 */
abstract public class TimeoutTask extends AsyncTask {

	private int timeoutSeconds = 0;
	private AsyncTask task;

	public TimeoutTask(AsyncTask task, int timeoutSeconds) {
		this.task = task;
		this.timeoutSeconds = timeoutSeconds;
	}

	abstract public void onTimeout(AsyncTask task);

	@Override
	protected Object doInBackground(Object[] params) {
		return waitForTask();
	}

	private Void waitForTask() {
		long start = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt only cuts this sleep short; the checks below still run.
				e.printStackTrace();
			}
			if (isCancelled() || task.getStatus() == Status.FINISHED) {
				break;
			}
			// Example: with timeoutSeconds 10 this fires on the first check at or after 10000 ms,
			// so up to about a second late.
			if (System.currentTimeMillis() >= start + timeoutSeconds * 1000) {
				if (task.getStatus() != Status.FINISHED) {
					onTimeout(task);
				}
				break;
			}
		}
		return null;
	}

}
