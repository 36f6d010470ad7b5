// Stand-in for Firebase Realtime Database's DatabaseError: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

/** Plain error value; the in-memory database never fails, so nothing creates one here. */
public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
