// Stand-in for Firebase Realtime Database's DataSnapshot: in-memory, one JSON tree per process (see README).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Immutable view of one node: its value is a subtree that the tree never modifies. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A read-only Map<String,Object> for a node with children, else String/Long/Double/Boolean, or null. */
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) MemoryTree.read(value, type);
    }

    public DataSnapshot child(String path) {
        List<String> segments = MemoryTree.append(Collections.<String>emptyList(), path);
        String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(childKey, MemoryTree.descend(value, segments));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return value != null;
    }

    /** Children in String key order (the node maps are sorted). */
    public Iterable<DataSnapshot> getChildren() {
        // Keys like "10" come before "9" here; Firebase orders integer-like keys numerically
        // first.
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return Collections.unmodifiableList(children);
    }
}
