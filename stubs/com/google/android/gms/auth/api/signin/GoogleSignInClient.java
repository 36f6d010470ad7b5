// Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent is Android's own chooser
// for Google accounts (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {}

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(
                null, null, new String[] {"com.google"}, null, null, null, null);
    }

    /** Nothing is remembered between sign-ins (the chooser is shown every time), so this just succeeds. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
