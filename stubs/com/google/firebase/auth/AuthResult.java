// Stand-in for Firebase Auth's AuthResult: the result of a successful sign-in; it carries nothing
// (read the uid from FirebaseAuth.getUid()).
package com.google.firebase.auth;

public interface AuthResult {
}
