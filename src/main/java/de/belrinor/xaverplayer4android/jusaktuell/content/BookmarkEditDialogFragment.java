/*
 * A bookmark-editing message dialog that keeps a reference to its content fragment and always
 * allows cancelling by a touch outside.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;

public final class BookmarkEditDialogFragment extends MessageDialogFragment {

	final ContentViewFragment fragment;

	BookmarkEditDialogFragment(final ContentViewFragment fragment, final int titleResId, final DialogButton positiveButton, final DialogButton negativeButton, final DialogButton neutralButton, final View contentView) {
		super(titleResId, null, positiveButton, negativeButton, neutralButton, contentView, true);
		this.fragment = fragment;
	}

	public BookmarkEditDialogFragment() {
		// The framework uses this no-argument form when it re-creates the dialog; the fragment
		// reference is then null and no title or buttons are set.
		this(null, 0, null, null, null, null);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Dialog dialog = getDialog();
		final Window window = dialog.getWindow();
		// Requests the soft keyboard as soon as the dialog appears, so the note field can be typed
		// into at once. This relies on the dialog already existing at this point in the lifecycle.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

}
