/*
 * Reports whether the system's active network is connected, using the connectivity service of the
 * given context; isNetworkAvailable gives the same answer by calling isConnected.
 */
package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public final class NetworkChecker
{
	private NetworkChecker()
	{
	}

	public static boolean isConnected(final Context context)
	{
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isNetworkAvailable(final Context context)
	{
		return isConnected(context);
	}
}
