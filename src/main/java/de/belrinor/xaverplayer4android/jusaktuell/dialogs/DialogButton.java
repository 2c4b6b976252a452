package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import android.content.DialogInterface;

/**
 * A dialog button: the label's string resource and the listener that a click calls.
 */
public final class DialogButton
{
	public final int labelRes;
	/**
	 * May be null; the alert dialog then simply closes when the button is clicked.
	 */
	public final DialogInterface.OnClickListener listener;

	public DialogButton(final int labelRes, final DialogInterface.OnClickListener listener)
	{
		this.labelRes = labelRes;
		this.listener = listener;
	}
}
