/*
 * Stand-in for the Firebase Realtime Database's snapshot (not served here): a copy of one node.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** Maps, strings, booleans, longs or doubles; null where there is nothing. */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // Gson maps fields here; Firebase uses public getters, setters and fields.
        return value == null ? null : FirebaseDatabase.convert(value, type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
        }
        return children;
    }
}
