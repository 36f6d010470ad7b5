// Stand-in for Firebase Auth's FirebaseAuth: a local sign-in with no server. The uid is derived
// from the credential's id token (same account, same uid) and kept in the application's
// SharedPreferences, so the session survives restarts as Firebase's does.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user's uid, or null when signed out. */
    public String getUid() {
        return prefs().getString("uid", null);
    }

    public void signOut() {
        prefs().edit().remove("uid").commit();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.idToken == null || credential.idToken.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no id token"));
        }
        // Gives 32 hex characters from a name-based MD5 UUID; Firebase's uids come from its
        // server.
        String uid = UUID.nameUUIDFromBytes(credential.idToken.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        prefs().edit().putString("uid", uid).commit();
        return Tasks.<AuthResult>forResult(new AuthResult() {});
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
    }
}
