package de.belrinor.xaverplayer4android.jusaktuell.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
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
            // preference is empty.
            if (token.isEmpty()) {// regId nicht vorhanden. Neue registrieren.
                String scope = XaverApplication.getInstance().pushConfig.gcm.senderId;
                token = getToken(instanceID, scope);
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
        LocalBroadcastManager.getInstance(this).a(registrationComplete);
    }

    /**
     * Liefert das gespeicherte Token, solange es noch gültig ist, und fordert sonst ein neues an.
     */
    private String getToken(InstanceID instanceID, String scope) throws IOException {
        // Token requests block on network I/O, so a call from the main thread is refused with an
        // IOException.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        // Ein gespeichertes Token gilt nur für dieselbe App-Version und höchstens eine Woche.
        boolean refreshNeeded;
        String appVersion = InstanceID.c.a("appVersion");
        if (appVersion != null && appVersion.equals(InstanceID.g)) {
            String lastToken = InstanceID.c.a("lastToken");
            if (lastToken == null) {
                refreshNeeded = true;
            } else {
                long lastTokenTime = Long.parseLong(lastToken);
                // 604800 seconds is 7 days. Timestamps are in seconds, so a token saved 8 days ago
                // gives a difference above 604800 and is refreshed.
                refreshNeeded = System.currentTimeMillis() / 1000L - lastTokenTime > 604800L;
            }
        } else {
            refreshNeeded = true;
        }
        String token = null; // refreshing the token if needed
        if (!refreshNeeded) {
            token = InstanceID.c.a(instanceID.e, scope, "GCM");
        }
        if (token == null) {
            Bundle bundle = new Bundle();
            // The bundle is new and empty, so storeToken is always true here.
            boolean storeToken = bundle.getString("ttl") == null
                    && !"jwt".equals(bundle.getString("type"));
            token = instanceID.a(scope, "GCM", bundle);
            if (token != null && storeToken) {
                InstanceID.c.a(instanceID.e, scope, "GCM", token, InstanceID.g);
            }
        }
        return token;
    }
}
