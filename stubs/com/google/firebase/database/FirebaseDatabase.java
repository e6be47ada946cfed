/*
 * Stand-in for the Firebase Realtime Database (not served here): one JSON-like tree in memory in
 * this process, with its listeners called on the main thread after each write. The REST API
 * stand-in reads and writes the same tree through read() and write(), as the real API server
 * reads the real database.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    /**
     * Keys sort as plain strings here, so "10" comes before "2". Firebase puts keys that parse as
     * integers first, in numeric order, which changes child order and what limitToLast keeps.
     */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** Empties the tree and drops every listener, for a run or a test that starts afresh. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /** A copy of the node at path (maps, strings, booleans, longs, doubles), or null. */
    public synchronized Object read(String path) {
        return copy(node(split(path)));
    }

    /** Sets the node at path (null removes it), as setValue does. */
    public void write(String path, Object value) {
        set(split(path), value);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments;
    }

    synchronized String pushKey() {
        long time = System.currentTimeMillis();
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time >>>= 6) key[i] = PUSH_CHARS.charAt((int) (time & 63));
        // The tail is a running count of pushes. Firebase uses random characters there and
        // increments them only for pushes within the same millisecond.
        long count = ++pushCount;
        for (int i = 19; i >= 8; i--, count >>>= 6) key[i] = PUSH_CHARS.charAt((int) (count & 63));
        return new String(key);
    }

    void set(List<String> path, Object value) {
        update(path, Collections.singletonMap("", value));
    }

    /** Writes each entry (a relative path and its value) under base, then tells the listeners. */
    void update(List<String> base, Map<String, Object> values) {
        final List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            List<List<String>> changed = new ArrayList<>();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                List<String> path = new ArrayList<>(base);
                path.addAll(split(entry.getKey()));
                put(path, toTree(entry.getValue()));
                changed.add(path);
            }
            for (Registration registration : registrations) {
                for (List<String> path : changed) {
                    // Any write at, above or below the path re-sends the value, even when the
                    // value is unchanged; Firebase raises onDataChange only when the data there
                    // actually changes.
                    if (isPrefix(path, registration.path) || isPrefix(registration.path, path)) {
                        registration.changed(calls);
                        break;
                    }
                }
            }
        }
        post(calls);
    }

    synchronized void listen(List<String> path, int limitToLast, boolean once, ValueEventListener valueListener, ChildEventListener childListener) {
        Registration registration = new Registration(path, limitToLast, once, valueListener, childListener);
        List<Runnable> calls = new ArrayList<>();
        if (!registration.once) registrations.add(registration);
        registration.changed(calls);
        post(calls);
    }

    synchronized void unlisten(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).valueListener == listener || registrations.get(i).childListener == listener)
                registrations.remove(i);
        }
    }

    synchronized DataSnapshot snapshot(List<String> path, int limitToLast) {
        Object value = copy(node(path));
        if (limitToLast > 0 && value instanceof TreeMap) {
            TreeMap<?, ?> children = (TreeMap<?, ?>) value;
            while (children.size() > limitToLast) children.remove(children.firstKey());
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }

    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof TreeMap) root.putAll(cast(value));
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> parent = root;
        for (String segment : path.subList(0, path.size() - 1)) {
            parents.add(parent);
            Object child = parent.get(segment);
            if (!(child instanceof TreeMap)) {
                if (value == null) return;
                child = new TreeMap<String, Object>();
                parent.put(segment, child);
            }
            parent = cast(child);
        }
        String last = path.get(path.size() - 1);
        if (value == null || (value instanceof TreeMap && ((TreeMap<?, ?>) value).isEmpty())) {
            parent.remove(last);
            // Empty parents go too, as in the real database.
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                parent = parents.get(i);
            }
        } else {
            parent.put(last, value);
        }
    }

    private Object node(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<?, ?>) node).get(segment);
        }
        return node instanceof TreeMap && ((TreeMap<?, ?>) node).isEmpty() ? null : node;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static void post(List<Runnable> calls) {
        if (calls.isEmpty()) return;
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable call : calls) handler.post(call);
    }

    /** Values as the database keeps them: POJOs become maps of their fields. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map;
        }
        // Gson serialises every non-transient field, private ones included; Firebase maps a class
        // through its public getters and public fields instead.
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonNull()) map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            TreeMap<String, Object> map = new TreeMap<>();
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) map.put(String.valueOf(i), fromJson(array.get(i)));
            return map;
        }
        if (element.isJsonNull()) return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();
        double number = primitive.getAsDouble();
        return number == Math.rint(number) ? (Object) primitive.getAsLong() : (Object) number;
    }

    static JsonElement toJson(Object value) {
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                object.add(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            return object;
        }
        return GSON.toJsonTree(value);
    }

    static <T> T convert(Object value, Class<T> type) {
        return GSON.fromJson(toJson(value), type);
    }

    private static Object copy(Object value) {
        if (!(value instanceof TreeMap)) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : FirebaseDatabase.<String, Object>cast(value).entrySet())
            map.put(entry.getKey(), copy(entry.getValue()));
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <K, V> TreeMap<K, V> cast(Object value) {
        return (TreeMap<K, V>) value;
    }

    /** One listener on one path (a query's limit applies to value listeners). */
    private class Registration {
        final List<String> path;
        final int limitToLast;
        final boolean once;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        private final TreeSet<String> knownChildren = new TreeSet<>();

        Registration(List<String> path, int limitToLast, boolean once, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.limitToLast = limitToLast;
            this.once = once;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Adds the calls this listener gets for the tree as it is now. */
        void changed(List<Runnable> calls) {
            final DataSnapshot snapshot = snapshot(path, limitToLast);
            if (valueListener != null) {
                calls.add(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(snapshot);
                    }
                });
                return;
            }
            // Child listeners only get onChildAdded, for keys missing at the previous call. This
            // stub never calls onChildChanged, onChildRemoved or onChildMoved, which Firebase
            // raises as children change, go or move.
            String previous = null;
            TreeSet<String> children = new TreeSet<>();
            for (final DataSnapshot child : snapshot.getChildren()) {
                children.add(child.getKey());
                if (!knownChildren.contains(child.getKey())) {
                    final String previousChildName = previous;
                    calls.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(child, previousChildName);
                        }
                    });
                }
                previous = child.getKey();
            }
            knownChildren.clear();
            knownChildren.addAll(children);
        }
    }
}
