package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Small helpers for files, streams, requests and dialogs.
 */
public final class Util
{
	private Util()
	{
	}

	/** Free bytes on the storage that holds the app's data. */
	public static long getAvailableSpace()
	{
		// Throws a NullPointerException if externalDir is not set yet.
		return XaverApplication.externalDir.getUsableSpace();
	}

	/**
	 * The byte that binds content to this device: content made for a device starts with it. It is
	 * the first byte of the MD5 of the device's ANDROID_ID, the id the server is sent as "device".
	 */
	public static byte getDeviceIdByte(final Context context)
	{
		final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		final Md5Hasher hasher = new Md5Hasher();
		// A null id is hashed as the text "null"; getBytes uses the platform charset.
		return hasher.digest.digest(String.valueOf(androidId).getBytes())[0];
	}

	/** Deletes the file, or the directory with everything in it. */
	public static void deleteRecursively(final File file)
	{
		// listFiles returns null for a plain file or an unreadable directory, so only that entry
		// itself is deleted.
		final File[] children = file.listFiles();
		if (children != null)
		{
			for (final File child : children)
			{
				deleteRecursively(child);
			}
		}
		// The result is ignored; a directory whose child could not be deleted stays.
		file.delete();
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String readStream(final InputStream in) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out, 8);
		return out.toString("UTF-8");
	}

	/** Writes the text as UTF-8 into the file, replacing what it held. */
	public static void writeFile(final String text, final File file) throws IOException
	{
		final OutputStream out = new FileOutputStream(file);
		try
		{
			// A failed write leaves the file truncated, because opening the stream already emptied
			// it.
			out.write(text.getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	/** Copies the stream to its end through a buffer of the given size in KB, then closes both. */
	public static void copyStream(final InputStream in, final OutputStream out, final int bufferKb) throws IOException
	{
		try
		{
			// Buffer size is bufferKb * 1024, so 8 gives 8192 bytes.
			final byte[] buffer = new byte[bufferKb * 1024];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			out.flush();
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	/**
	 * Sends the request to the host and hands the answer to the handler: the status line always, the
	 * body on status 200, otherwise the status as an error. Without a handler the answer is only
	 * consumed. What the handler throws is passed on.
	 */
	public static void executeRequest(final HttpClient client, final HttpUriRequest request, final ResponseHandler handler, final HttpHost host) throws Exception
	{
		final HttpResponse response = client.execute(host, request);
		final StatusLine statusLine = response.getStatusLine();
		final HttpEntity entity = response.getEntity();
		try
		{
			if (handler != null)
			{
				handler.statusLine = statusLine;
				// Only 200 counts as content; any other code, including other 2xx codes, goes to
				// onStatusError.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					handler.onContent(entity.getContent());
				}
				else
				{
					handler.onStatusError(statusLine);
				}
			}
		}
		catch (final Exception | Error e)
		{
			// Exceptions and Errors pass on unchanged; only other Throwables are wrapped below.
			throw e;
		}
		catch (final Throwable t)
		{
			throw new Exception(t);
		}
		finally
		{
			if (entity != null)
			{
				// Runs even when the handler threw, so the body is always read to the end. An
				// exception thrown here replaces the handler's.
				entity.consumeContent();
			}
		}
	}

	/** The number in the text, or the default if there is none. */
	public static int parseIntOrDefault(final String text, final int defaultValue)
	{
		try
		{
			// A null text, or a number outside the int range, also gives the default, since
			// parseInt throws NumberFormatException.
			return Integer.parseInt(text);
		}
		catch (final NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** Opens the address in the browser. */
	public static void openInBrowser(final Activity activity, final Uri uri)
	{
		// Throws ActivityNotFoundException when no app can open the address.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** The text with the characters that XML/HTML reserves escaped; no text gives "". */
	public static String escapeXml(final String text)
	{
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	/** A list of the items that can be changed and grown. */
	public static List<String> listOf(final String[] items)
	{
		// Arrays.asList alone has a fixed size; the copy lets callers add and remove items.
		return new ArrayList<String>(Arrays.asList(items));
	}

	/** The dialog can no longer be cancelled with the back key. */
	public static void disableCancel(final Dialog dialog)
	{
		// With cancel disabled, a touch outside the dialog no longer cancels it either.
		dialog.setCancelable(false);
	}
}
