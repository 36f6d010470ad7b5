// Stand-in for Firebase Realtime Database's FirebaseDatabase: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * One instance (one tree, one set of listeners) per running Application: under Robolectric each
 * test has a new Application and so starts with an empty database.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Application application;
    private final MemoryTree tree = new MemoryTree();
    private final List<Registration> registrations = new ArrayList<>(); // guarded by tree

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.application != current) instance = new FirebaseDatabase(current);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, MemoryTree.append(Collections.<String>emptyList(), path));
    }

    void write(List<String> path, Object value) {
        // ServerValue.TIMESTAMP becomes this device's clock at write time in this stub, whereas
        // real Firebase fills in the server's time.
        Object normalized = MemoryTree.normalize(value, System.currentTimeMillis());
        synchronized (tree) {
            Object before = tree.get(Collections.<String>emptyList());
            tree.set(path, normalized);
            Object after = tree.get(Collections.<String>emptyList());
            for (Registration r : registrations) {
                // As Firebase does: only listeners whose data changed hear of the write.
                Object was = MemoryTree.descend(before, r.path), is = MemoryTree.descend(after, r.path);
                if (!r.single && !Objects.equals(was, is)) deliver(r);
            }
        }
    }

    void addListener(List<String> path, ValueEventListener listener, boolean single) {
        synchronized (tree) {
            Registration r = new Registration(path, listener, single);
            registrations.add(r);
            deliver(r);
        }
    }

    void removeListener(List<String> path, ValueEventListener listener) {
        synchronized (tree) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.path.equals(path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    /** Snapshots now (caller holds the lock) and calls back later on the main thread. */
    private void deliver(final Registration r) {
        String key = r.path.isEmpty() ? null : r.path.get(r.path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, tree.get(r.path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) return;
                if (r.single) {
                    r.active = false;
                    synchronized (tree) {
                        registrations.remove(r);
                    }
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }
}
