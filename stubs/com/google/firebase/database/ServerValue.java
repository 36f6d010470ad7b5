// Stand-in for Firebase Realtime Database's ServerValue: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /** Marker replaced by System.currentTimeMillis() (a Long) when it is written. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
