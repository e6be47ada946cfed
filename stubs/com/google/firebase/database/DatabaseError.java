/*
 * Stand-in for the Firebase Realtime Database's error (not served here). The in-memory database
 * has no rules to refuse a read, so it never cancels a listener.
 */
package com.google.firebase.database;

/**
 * Message only; Firebase's also carries a code and details.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
