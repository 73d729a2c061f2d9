/*
 * Stand-in for Firebase (instance id). The id and the push token are made on the device once (random UUIDs)
 * and kept in the app's SharedPreferences; no Firebase server is reachable here. Written for this project
 * from its callers.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import ru.pelrano.NikaMonitoring.NikaApplication;

public final class FirebaseInstanceId {

    private static final String PREFERENCES = "firebase_instance_id";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The ids live in the preferences of the running application. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(NikaApplication.getInstance());
    }

    public String getId() {
        return kept(KEY_ID);
    }

    public String getToken() {
        return kept(KEY_TOKEN);
    }

    /** Made once, then read back; the lock keeps two first callers from making two ids. */
    private String kept(String key) {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String value = preferences.getString(key, null);
            if (value == null) {
                value = UUID.randomUUID().toString();
                preferences.edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
