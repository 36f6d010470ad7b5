// Stand-in for Firebase Realtime Database's ValueEventListener: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
