/*
 * Stand-in for the Firebase Realtime Database's reference (not served here).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference child(String childPath) {
        List<String> childSegments = new ArrayList<>(path);
        childSegments.addAll(FirebaseDatabase.split(childPath));
        return new DatabaseReference(database, childSegments);
    }

    /** A child with a new key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** Strings, booleans, numbers, maps or objects (stored as maps of their fields); null removes. */
    public void setValue(Object value) {
        // Nothing is returned here; Firebase's setValue and updateChildren return a Task.
        database.set(path, value);
    }

    /** Sets each child path to its value, in one write. */
    public void updateChildren(Map<String, Object> children) {
        database.update(path, children);
    }
}
