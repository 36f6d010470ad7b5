// Stand-in for Firebase Auth's AuthCredential: just holds the tokens given to GoogleAuthProvider.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
