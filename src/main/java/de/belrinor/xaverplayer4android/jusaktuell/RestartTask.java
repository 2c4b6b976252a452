package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

final class RestartTask extends AsyncTask {
	private Context context;
	final LoginSplashActivity activity;

	public RestartTask(LoginSplashActivity activity, Context applicationContext) {
		super();
		this.activity = activity;
		this.context = applicationContext;
	}

	@Override
	protected final Object doInBackground(Object[] arrayOfVoid) {
		XaverApplication.resetApplication(context);
		Intent intent = new Intent(context, LoginSplashActivity.class);
		// The intent is immutable, as API 31+ requires, and 123456 is the request code.
		PendingIntent pintent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The login screen is relaunched 100 ms from now, after the process has exited.
		alarmManager.set(AlarmManager.RTC, (100L + System.currentTimeMillis()), pintent);
		// The process is killed here, so onPostExecute normally never runs.
		System.exit(0);
		return null;
	}

	@Override
	protected final void onPostExecute(Object paramVoid) {
		activity.checkLicense();
	}
}
