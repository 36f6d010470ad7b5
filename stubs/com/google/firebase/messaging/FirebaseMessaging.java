// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no messages are ever sent or received;
// only the auto-init flag is kept, in the application's SharedPreferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        ActivityThread.currentApplication().getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init_enabled", enabled).apply();
    }
}
