package de.belrinor.xaverplayer4android.jusaktuell.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.IOException;

/**
 * Gets or reuses the GCM token, stores it, and then reports to the server on a background task.
 */
public class RegistrationIntentService extends IntentService {
    static final String logTag = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);

        try {
            // Gespeicherte regId auslesen.
            String token = XaverApplication.prefs.getString("registration_id", "");
            // A token stored earlier is reused as it is, so getToken runs only while the
            // preference is empty or when the token was refreshed.
            if (token.isEmpty() || intent.getBooleanExtra("tokenRefresh", false)) {// regId nicht vorhanden oder erneuert. Neue registrieren.
                String scope = XaverApplication.getConfig().settings.pushNotifications.googlePlayServicesProductNumber;
                token = instanceID.getToken(scope, "GCM", null);
            }
            // This also writes a null token if getToken returned null.
            XaverApplication.prefs.edit().putString("registration_id", token).commit();
            // Server darüber informieren.
            ServerRegistrationTask registrationTask = new ServerRegistrationTask(this);
            // This uses the thread pool executor, so the request runs in parallel with other
            // AsyncTasks and is not queued behind them.
            registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IOException e) {
            new StringBuilder("Fehler beim Beziehen des instance Token: ").append(e.toString());
        }

        // The broadcast is sent even after an IOException, so listeners cannot use it as a sign of
        // success.
        Intent registrationComplete = new Intent("registration_complete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
