// Stand-in for Google Sign-In's GoogleSignInAccount: the account picked in the chooser
// (see GoogleSignIn). Its id token is the stand-in's own format, "idtoken:" + account name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String accountName;

    GoogleSignInAccount(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Never null here; Google's returns null unless requestIdToken was set.
     */
    public String getIdToken() {
        return "idtoken:" + accountName;
    }
}
