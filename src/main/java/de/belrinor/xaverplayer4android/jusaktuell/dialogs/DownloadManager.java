package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import java.io.File;
import java.util.LinkedList;

/**
 * Downloads the queued files one after the other in a background thread. A file that already
 * exists is downloaded again only if it was queued to be overwritten.
 */
public final class DownloadManager
{
	private static DownloadManager instance;

	private final LinkedList<Entry> pending = new LinkedList<Entry>();
	private Thread worker;

	private DownloadManager()
	{
	}

	public static synchronized DownloadManager getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized void enqueue(final String url, final File target, final boolean overwrite)
	{
		pending.add(new Entry(url, target, overwrite));
	}

	/** Starts downloading the queue, unless that already runs. */
	public synchronized void start()
	{
		// Items enqueued after the worker has ended wait until start is called again.
		if (worker == null)
		{
			worker = new Thread("DownloadManagerThread")
			{
				@Override
				public void run()
				{
					Entry entry;
					// next() clears worker under the same lock as start, so a later start always
					// begins a new thread.
					while ((entry = next()) != null)
					{
						// Failed downloads are dropped without a retry.
						if (entry.overwrite || !entry.target.exists())
						{
							new Download(entry.url, entry.target).download();
						}
					}
				}
			};
			worker.start();
		}
	}

	/** Drops the downloads not yet begun. */
	public static void clearPending()
	{
		final DownloadManager manager = getInstance();
		synchronized (manager)
		{
			// A download that has already begun still runs to the end.
			manager.pending.clear();
		}
	}

	private synchronized Entry next()
	{
		if (pending.isEmpty())
		{
			worker = null;
			return null;
		}
		return pending.removeFirst();
	}

	private static final class Entry
	{
		final String url;
		final File target;
		final boolean overwrite;

		Entry(final String url, final File target, final boolean overwrite)
		{
			this.url = url;
			this.target = target;
			this.overwrite = overwrite;
		}
	}
}
