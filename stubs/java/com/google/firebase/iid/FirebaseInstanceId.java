// Stand-in for Firebase Instance ID: gives this install a token of its own, a random UUID made once and kept in the app's SharedPreferences; no Firebase server is asked.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TOKEN_KEY = "token";

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    /** The instance for the application running in this process (the callers pass no Context). */
    public static FirebaseInstanceId getInstance() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new FirebaseInstanceId((Context) application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public synchronized String getToken() {
        String token = preferences.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN_KEY, token).apply();
        }
        return token;
    }
}
