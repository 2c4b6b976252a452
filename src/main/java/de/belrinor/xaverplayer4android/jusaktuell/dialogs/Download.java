package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one address into a file, in the calling thread. A failed download leaves no file.
 */
public final class Download
{
	private final String url;
	private final File target;

	public Download(final String url, final File target)
	{
		this.url = url;
		this.target = target;
	}

	/** Returns whether the file was downloaded; errors are not thrown. */
	public boolean download()
	{
		try
		{
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					// A non-200 answer returns here and leaves an existing target file as it was.
					return false;
				}
				// The result of mkdirs is ignored; if the folder is still missing, the stream
				// fails and the catch deletes the target.
				target.getParentFile().mkdirs();
				Util.copyStream(connection.getInputStream(), new FileOutputStream(target), 8);
				return true;
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (final Exception e)
		{
			// Also runs after a partial write, so no truncated file is left behind.
			target.delete();
			return false;
		}
	}
}
