// Stand-in for Google Play services' InstanceID: hands out a token made on the device for each sender id and scope, kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * The token for the sender id (authorizedEntity) and scope: the stored one, or a new one that is then stored.
     * Must not be called on the main thread. extras may be null.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        synchronized (store) {
            String id = store.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
                store.edit().putString("id", id).commit();
            }
            String key = "token|" + authorizedEntity + "|" + scope;
            String token = store.getString(key, null);
            if (token == null) {
                token = id + ":" + UUID.randomUUID().toString().replace("-", "");
                store.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
