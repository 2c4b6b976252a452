package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;

/**
 * An alert dialog built from a title, a message, up to three buttons and an optional view. The
 * instance is kept when the activity is recreated.
 */
public class MessageDialogFragment extends DialogFragment {

	public static final String TAG = MessageDialogFragment.class.getSimpleName();

	private final int titleResId;
	private final String message;
	private final DialogButton positiveButton;
	private final DialogButton negativeButton;
	private final DialogButton neutralButton;
	private final View contentView;
	private final boolean cancelOnTouchOutside;

	public MessageDialogFragment(final int titleResId, final String message, final DialogButton positiveButton, final DialogButton negativeButton, final DialogButton neutralButton,
			final View contentView, final boolean cancelOnTouchOutside) {
		this.titleResId = titleResId;
		this.message = message;
		this.positiveButton = positiveButton;
		this.negativeButton = negativeButton;
		this.neutralButton = neutralButton;
		this.contentView = contentView;
		this.cancelOnTouchOutside = cancelOnTouchOutside;
	}

	/**
	 * Used by the framework when it restores the dialog after the process was killed; the buttons
	 * are lost then, so the dialog closes itself in onCreate.
	 */
	public MessageDialogFragment() {
		this(0, null, null, null, null, null, true);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// A retained dialog skips onCreate when its activity is recreated, so a saved state here
		// means a restore after the process was killed.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A title id of 0 means the dialog has no title.
		if (titleResId != 0) {
			builder.setTitle(titleResId);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton.labelRes, positiveButton.listener);
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton.labelRes, negativeButton.listener);
		}
		if (neutralButton != null) {
			builder.setNeutralButton(neutralButton.labelRes, neutralButton.listener);
		}
		if (contentView != null) {
			// A retained dialog gets its view back after the activity was recreated; it leaves the
			// old dialog first.
			if (contentView.getParent() != null) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			builder.setView(contentView);
			final EditText text = (EditText) contentView.findViewById(R.id.bookmark);
			if (text != null) {
				// Limits a bookmark field, if the view has one, to seven lines.
				text.setMaxLines(7);
			}
		}
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the retained dialog from being dismissed when its
		// view is destroyed while the activity is recreated.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applied on every start, so a dialog rebuilt after recreation gets the same setting.
		getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
	}

}
