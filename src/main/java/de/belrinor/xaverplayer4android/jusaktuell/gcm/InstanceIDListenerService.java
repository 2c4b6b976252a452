package de.belrinor.xaverplayer4android.jusaktuell.gcm;

import android.content.Intent;

/**
 * Reacts to token refresh by rerunning the registration service.
 */
public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

    private static final String TAG = InstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Fordert einen Registrierungs Service an.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Der gespeicherte Token ist veraltet und muss neu bezogen werden.
        intent.putExtra("tokenRefresh", true);
        startService(intent);
    }
}
