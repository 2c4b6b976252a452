/*
 * Dialog button listener that cancels the dialog, which also fires the dialog's cancel listener if
 * one is set.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
  //
  final BookmarksFragment owner;
  //
  CancelClickListener(final BookmarksFragment owner)
  {
    this.owner = owner;
  }
  //
  @Override
  public final void onClick(final DialogInterface dialog, final int which)
  {
    dialog.cancel();
  }
  //
}
