// Stand-in for Firebase's FirebaseInstanceId: one random id made for this installation and kept
// in the application's SharedPreferences; no server is involved.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/**
 * Unlike Firebase, whose token comes from its servers, this stub builds it from a random id stored
 * locally.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).commit();
        }
        final String finalId = id;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override public String getToken() { return "token-" + finalId; }
        });
    }
}
