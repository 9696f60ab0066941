// Stand-in for the Firebase Realtime Database client (not served): see FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        // Only null is rejected here; the real client also throws on paths holding '.', '#', '$',
        // '[' or ']'.
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        return new DatabaseReference(db, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, value));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(child(entry.getKey()).path, entry.getValue());
        }
        return db.write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
