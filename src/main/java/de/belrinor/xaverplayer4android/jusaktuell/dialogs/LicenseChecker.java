package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.StrictPolicy;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

/**
 * The Google Play licence check of an activity. The activity shows dialog 100 while the check
 * runs and starts it with {@code checker.checkAccess(callback)}. Every answer arrives in
 * {@link #handleResult(int)} on the UI thread. Subclasses go on after {@link Policy#LICENSED};
 * any other answer is shown here, and the user can only retry (after {@link Policy#RETRY}) or leave.
 */
public class LicenseChecker
{
	public final Activity activity;
	public final com.google.android.vending.licensing.LicenseChecker checker;
	public final LicenseCheckerCallback callback;

	public LicenseChecker(final Activity activity)
	{
		this.activity = activity;
		// StrictPolicy caches no answer, so every check asks the licence server.
		this.checker = new com.google.android.vending.licensing.LicenseChecker(activity, new StrictPolicy(),
				XaverApplication.getConfig().general.version);
		this.callback = new ResultCallback();
	}

	/** The answer: {@link Policy#LICENSED}, {@link Policy#NOT_LICENSED}, {@link Policy#RETRY} or an application error code. */
	public void handleResult(final int reason)
	{
		// Dialog 100 is removed for every answer, including LICENSED.
		activity.removeDialog(100);
		if (reason == Policy.LICENSED)
		{
			return;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.license_check_title)
				.setCancelable(false)
				.setNegativeButton(R.string.quit, new QuitClickListener());
		if (reason == Policy.NOT_LICENSED)
		{
			builder.setMessage(R.string.license_not_licensed);
		}
		else if (reason == Policy.RETRY)
		{
			builder.setMessage(R.string.license_retry).setPositiveButton(R.string.retry, new RetryClickListener());
		}
		else
		{
			// Any other code, such as an application error, is shown with its number.
			builder.setMessage(activity.getString(R.string.license_error, reason));
		}
		builder.show();
	}

	private void post(final int reason)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Answers that arrive while the activity is finishing are dropped, so no dialog
				// opens on a closing activity.
				if (!activity.isFinishing())
				{
					handleResult(reason);
				}
			}
		});
	}

	private final class ResultCallback implements LicenseCheckerCallback
	{
		@Override
		public void allow(final int reason)
		{
			// All three callbacks go through post, so handleResult always runs on the UI thread
			// and tells the cases apart by value.
			post(reason);
		}

		@Override
		public void dontAllow(final int reason)
		{
			post(reason);
		}

		@Override
		public void applicationError(final int errorCode)
		{
			post(errorCode);
		}
	}

	private final class RetryClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			// The progress dialog is shown again because handleResult removed it.
			activity.showDialog(100);
			checker.checkAccess(callback);
		}
	}

	private final class QuitClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			// Quitting ends only this activity.
			activity.finish();
		}
	}
}
