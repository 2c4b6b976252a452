/*
 * Shows a spinner dialog under a fixed tag, so dismissProgress can find and close it through the
 * fragment manager. The text is held in a static field that showProgress sets and onCreateDialog
 * reads.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {
	private static String message;
	public static String TAG;

	static {
		// The message is static, so a new showProgress call changes the text of every instance, including
		// one recreated later.
		ProgressDialogFragment.message = "Bitte warten...";
		ProgressDialogFragment.TAG = ProgressDialogFragment.class
				.getSimpleName();
	}

	public ProgressDialogFragment() {
		super();
	}

	private ProgressDialogFragment(String message) {
		super();
		ProgressDialogFragment.message = message;
	}

	public static void dismissProgress(FragmentManager manager) {
		Fragment fragment = manager.findFragmentByTag(ProgressDialogFragment.TAG);
		// Does nothing when no fragment has the tag, so callers need not check whether a dialog is
		// shown.
		if (fragment != null) {
			((DialogFragment) fragment).dismiss();
		}
	}

	public static void showProgress(FragmentManager manager, String message) {
		// Calling this twice adds two fragments under one tag, and a single dismissProgress call
		// closes only the one it finds.
		new ProgressDialogFragment(message).show(manager,
				ProgressDialogFragment.TAG);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(this.getActivity(), this.getTheme());
		dialog.setMessage(ProgressDialogFragment.message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return dialog;
	}

	public void onStart() {
		super.onStart();
		// Making it non-cancelable stops the back key and outside touches from closing it; only
		// dismissProgress does.
		this.setCancelable(false);
	}
}
