/*
 * Runs app start-up with a splash animation and decides whether the user sees a login form or goes
 * straight to MainActivity. onCreate takes one of three paths. If the update service is running,
 * it hands off to MainActivity plus the update controller. A "RESET" command runs a RestartTask.
 * The default "LOGIN" path checks external storage, then the licence if configured, then app
 * updates, then calls initLoginForm. initLoginForm opens MainActivity while the session is valid
 * and otherwise shows the form. Each step updates the package-visible isBusy and statusMessage
 * fields, and the animator, tasks and listeners all receive this activity.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.LicenseChecker;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerController;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerService;

public class LoginSplashActivity extends android.support.v7.app.AppCompatActivity
{
	private static final String logTag = LoginSplashActivity.class.getSimpleName();
	/**
	 * Null until checkLicense starts a check; kept so onDestroy can release the checker.
	 */
	private LicenseChecker licenseDialog;
	/**
	 * Text of the current step, replaced at each stage (e.g. copying_sd_files, check_user_data,
	 * please_login).
	 */
	String statusMessage;
	/**
	 * True while a step is in progress; cleared on errors, on showError and when opening
	 * MainActivity.
	 */
	boolean isBusy = false;
	private SplashAnimator splashAnimator;

	/**
	 * Only direct children of login_container are toggled. For a TextInputLayout its first child,
	 * the wrapped field, is toggled as well as the wrapper.
	 */
	final void setLoginFormEnabled(final boolean enabled)
	{
		final RelativeLayout loginContainer = (RelativeLayout) this.findViewById(R.id.login_container);
		for (int i = 0; i < loginContainer.getChildCount(); i++)
		{
			final View currentView = loginContainer.getChildAt(i);
			if (currentView instanceof TextInputLayout) 
			{
				((TextInputLayout) currentView).getChildAt(0).setEnabled(enabled);
			}
			currentView.setEnabled(enabled);
		}
	}

	// Stores the entered credentials and starts the login
	final void submitLogin()
	{
		final EditText loginInputName = (EditText) findViewById(R.id.login_input_username);
		final EditText loginInputPassword = (EditText) findViewById(R.id.login_input_password);
		final String login = loginInputName.getText().toString();
		final String password = loginInputPassword.getText().toString();
		// The credentials go into UserData before startLogin creates the LoginTask; this happens
		// whatever the save-login checkbox says.
		MainActivity.hideKeyboard(this);
		UserData.setValue("login", login);
		UserData.setValue("password", password);
		startLogin();
	}

	private void startSplashAnimation()
	{
		// Kept in a field so onDestroy can set its finished flag.
		splashAnimator = new SplashAnimator(this, this);
		splashAnimator.start();
	}

	/**
	 * The form is only built when the session has expired; a valid session skips login entirely.
	 */
	final void initLoginForm()
	{
		if (UserData.isSessionExpired(this))
		{
			final LoginClickListener loginListener = new LoginClickListener(this);
			final OfflineModeClickListener offlineListener = new OfflineModeClickListener(this);
			final OpenUrlClickListener openUrlListener = new OpenUrlClickListener(this, this);
			final SaveLoginCheckListener saveLoginListener = new SaveLoginCheckListener(this);

			final RelativeLayout loginRelContainer = (RelativeLayout) findViewById(R.id.login_container);
			loginRelContainer.setVisibility(View.VISIBLE);

			// Fades the form in from fully transparent to opaque over 200 ms.
			ObjectAnimator animation = ObjectAnimator.ofFloat(loginRelContainer, "alpha", 0, 1);
			animation.setDuration(200);
			animation.setStartDelay(0);
			animation.start();

			animation = ObjectAnimator.ofFloat(loginRelContainer, "alpha", 0, 1);
			animation.setDuration(200);
			animation.setStartDelay(0);
			animation.start();

			final Button loginButtonView = (Button) findViewById(R.id.login_button);
			loginButtonView.setOnClickListener(loginListener);
			final Button offlineButtonView = (Button) findViewById(R.id.login_skip_button);
			offlineButtonView.setOnClickListener(offlineListener);
			final TextView forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
			forgotPasswordView.setOnClickListener(openUrlListener);
			final CheckBox saveLoginCheckView = (CheckBox) findViewById(R.id.save_login_data);
			saveLoginCheckView.setOnCheckedChangeListener(saveLoginListener);
			// Reflects the stored preference, which defaults to false here but is set to true by
			// XaverApplication on first start.
			saveLoginCheckView.setChecked(XaverApplication.prefs.getBoolean("pref_save_logindata", false));

			// The offline button stays hidden until a login has succeeded at least once.
			if (!UserData.getBoolean("userHasAlreadyLoggedIn"))
			{
				offlineButtonView.setVisibility(View.GONE);
			}

			final EditText loginInputName = (EditText) findViewById(R.id.login_input_username);
			loginInputName.setOnFocusChangeListener(new ScrollOnFocusListener(this, loginButtonView));
			// Only the user name is restored; the password field starts empty.
			loginInputName.setText(UserData.getValue("login"));

			final EditText loginInputPassword = (EditText) findViewById(R.id.login_input_password);
			loginInputPassword.setOnFocusChangeListener(new PasswordScrollOnFocusListener(this, loginButtonView));

			isBusy = false;
			statusMessage = getString(R.string.please_login);
			// startLogin sets check_user_data, so do_auto_login is assigned after it to be the
			// message that remains.
			if (UserData.isLoginDataSaved())
			{
				startLogin();
				statusMessage = getString(R.string.do_auto_login);
			}
		} else
		{
			openMainActivity();
		}
	}

	// Ends the busy state, so the splash stops pulsing; the caller sets the message shown
	final void showError()
	{
		isBusy = false;
	}

	/**
	 * The form is disabled before the task starts, so it cannot be resubmitted while a login runs.
	 * The thread-pool executor lets the task run in parallel rather than queue on the serial
	 * AsyncTask executor.
	 */
	final void startLogin()
	{
		setLoginFormEnabled(false);
		final LoginTask loginTask = new LoginTask(this, this);
		loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		isBusy = true;
		statusMessage = getString(R.string.check_user_data);
	}

	/**
	 * A licence check runs only when the config enables it and the "licenseChecked" preference is
	 * not yet true; in every other case control goes straight on to checkAppUpdates.
	 */
	public final void checkLicense() 
	{
		if (XaverApplication.getConfig().general.checked) 
		{
			final boolean licenseChecked = XaverApplication.prefs.getBoolean("licenseChecked", false);
			
			if (!licenseChecked) 
			{
				licenseDialog = new LicenseCheckListener(this, this);
				// Dialog id 100 makes onCreateDialog build the non-cancelable "license checking"
				// progress dialog.
				licenseDialog.activity.showDialog(100);
				licenseDialog.checker.checkAccess(licenseDialog.callback);
			} 
			else
			{
				checkAppUpdates();
			}
		} 
		else
		{
			checkAppUpdates();
		}
	}

	/**
	 * A changed version code (including first install, where the saved code is 0) hands work to
	 * AppUpdateCopyThread. Otherwise the framework version is stored and the login form is set up
	 * on this thread.
	 */
	public final void checkAppUpdates() 
	{
		if (XaverApplication.hasVersionChanged()) 
		{
			final Thread thread = new AppUpdateCopyThread(LoginSplashActivity.this, "DoAppUpdatesThread");
			thread.start();
		}
		else 
		{
			XaverApplication.saveFrameworkVersion();
			initLoginForm();
		}
	}

	@Override
	public void finish() 
	{
        super.finish();
	}

	public final void openMainActivity()
	{
		if (KioskBuilder.isKioskEnabled())
		{
			KioskBuilder.startBuild();
			final XaverApplication application = (XaverApplication) getApplication();
			// The download thread is created at most once per application instance because its
			// reference is kept on the application.
			if (application.kioskDownloadThread == null)
			{
				final KioskProductDownloadThread thread = new KioskProductDownloadThread(application, "DownloadKioskProductFilesThread");
				application.kioskDownloadThread = thread;
				thread.start();
			}
		}

		isBusy = false;

		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash screen from the back stack, so Back from MainActivity does
		// not return here.
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog_with_splash);

		// startActivities puts the last intent on top, so the update controller shows first and
		// MainActivity lies beneath it. The controller gets the running service's current intent
		// extras.
		if ( XaverApplication.isUpdateServiceRunning(this) )
		{
			Intent[] intents = new Intent[2];

			Intent mainIntent = new Intent(this, MainActivity.class);
			intents[0] = mainIntent;

			Intent controllerIntent = new Intent(this, UpdateManagerController.class);
			controllerIntent.putExtras(UpdateManagerService.currentIntent);
			intents[1] = controllerIntent;

			this.startActivities(intents);
			finish();
		} 
		else 
		{
			((RelativeLayout)this.findViewById(R.id.login_container)).setVisibility(View.GONE);
			((EditText)this.findViewById(R.id.login_input_password)).setOnEditorActionListener(new LoginEditorActionListener(this));

			// Missing extras or a missing key both fall back to "LOGIN"; any other command only
			// hides the form and leaves the screen idle.
			String command = LoginSplashActivity.this.getIntent().getExtras() != null ? LoginSplashActivity.this.getIntent().getExtras().getString("COMMAND", "LOGIN") : "LOGIN";

			if (command.equals("RESET")) 
			{
				isBusy = true;
				statusMessage = getString(R.string.app_is_resetting);

				startSplashAnimation();

				final RestartTask restartTask = new RestartTask(LoginSplashActivity.this, LoginSplashActivity.this);
				restartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else if (command.equals("LOGIN")) 
			{
				isBusy = true;
				statusMessage = getString(R.string.copying_sd_files);

				startSplashAnimation();

				final ActivityManager am = (ActivityManager) LoginSplashActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				final int memoryClass = am.getMemoryClass();

				new StringBuilder()
				.append("Verfügbarer Arbeitsspeicher für diese Anwendung=")
				.append(memoryClass).append(" MB");

				final String externalStorageState = Environment.getExternalStorageState();
				// Only MEDIA_MOUNTED counts as available; in any other state the message includes
				// the state name and start-up stops there.
				final boolean sdCardIsAvailable = externalStorageState.equals(Environment.MEDIA_MOUNTED);
				if (!sdCardIsAvailable) 
				{
					statusMessage = getString(R.string.sd_card_not_available, externalStorageState);
					isBusy = false;
				} 
				else if (XaverApplication.getConfig() == null) 
				{
					this.finish();
				}
				else 
				{
					checkLicense();
				}
			}
		}
	}

	// Dialog 100 is shown while the licence check runs
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// Any other id is passed to the superclass.
		if (id == 100)
		{
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.license_checking));
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (licenseDialog != null)
		{
			// Releases the licence checker and flags the animator finished, so neither keeps
			// running for a destroyed activity.
			licenseDialog.checker.onDestroy();
		}
		if (splashAnimator != null) 
		{
			splashAnimator.finished = true;
		}
	}
}
