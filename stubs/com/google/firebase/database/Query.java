/*
 * Stand-in for the Firebase Realtime Database's query (not served here): a path, ordered by key,
 * with an optional limit to its last children.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, int limitToLast) {
        this.database = database;
        this.path = path;
        this.limitToLast = limitToLast;
    }

    /** Children come in key order already. */
    public Query orderByKey() {
        return this;
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, limitToLast, true, listener, null);
    }

    /** Called now and after every change at, above or under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, limitToLast, false, listener, null);
        return listener;
    }

    /** onChildAdded for each child in key order, then for each new one. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        // Passes no limit, unlike Firebase, whose limitToLast also bounds what a child listener
        // hears.
        database.listen(path, 0, false, null, listener);
        return listener;
    }

    /** The listener hears no more changes. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }
}
