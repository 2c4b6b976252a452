package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button was clicked.
 */
public class DismissClickListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// Works for any button because which is ignored.
		dialog.dismiss();
	}
}
