// Stand-in for Firebase Realtime Database's DatabaseError: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

/** What a listener's onCancelled gets; the in-memory database never fails, so none is made. */
public class DatabaseError {
    private DatabaseError() {
    }
}
