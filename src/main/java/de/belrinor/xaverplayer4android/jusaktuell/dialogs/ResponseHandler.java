package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import java.io.InputStream;

import org.apache.http.StatusLine;

/**
 * Receives the answer of a request sent with {@link Util#executeRequest}: the status line always,
 * then the body on status 200, otherwise the status as an error. This base class keeps only the
 * status line.
 */
public class ResponseHandler
{
	/**
	 * Set before either callback runs, also when there is an error.
	 */
	public StatusLine statusLine;

	/**
	 * A Throwable thrown here reaches the caller wrapped in an Exception, unless it already is an
	 * Exception or an Error.
	 */
	public void onContent(final InputStream stream) throws Throwable
	{
	}

	public void onStatusError(final StatusLine statusLine)
	{
	}
}
