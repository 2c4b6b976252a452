/*
 * Timeout task that, when waiting for a search runs out, sets the search task's cancelRequested
 * flag instead of cancelling it outright.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.os.AsyncTask;

final class SearchCancelTimer extends TimeoutTask {

	final SearchFragment fragment;

	SearchCancelTimer(SearchFragment fragment, AsyncTask task,
			int timeOutSeconds) {
		super(task, timeOutSeconds);
		this.fragment = fragment;
	}

	@Override
	public final void onTimeout(AsyncTask task) {
		if (task instanceof SearchTask) {
			((SearchTask) task).cancelRequested = true;
		}
	}

}
