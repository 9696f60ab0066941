// Stand-in for the Firebase Realtime Database client (not served): see FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The data at one location when an event was raised; later writes do not change it. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.toObject(value, valueType);
    }

    public boolean hasChildren() {
        return !children().isEmpty();
    }

    /**
     * Only a direct child key is looked up here, whereas the real client's hasChild also accepts a
     * slash-separated path to a deeper descendant.
     */
    public boolean hasChild(String path) {
        return children().containsKey(path);
    }

    public long getChildrenCount() {
        return children().size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Object> child : children().entrySet()) {
            snapshots.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
        }
        return snapshots;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> children() {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
