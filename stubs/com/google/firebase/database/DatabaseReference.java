// Stand-in for Firebase Realtime Database's DatabaseReference: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** path may hold '/' separated segments; null throws NullPointerException. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, MemoryTree.append(this.path, path));
    }

    /** Writes at once and returns an already successful task. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    /** Removes this listener's registrations at this reference's path. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /**
     * Ignored here, as nothing is cached or synced; all data stays in memory.
     */
    public void keepSynced(boolean keepSynced) {
    }
}
