/*
 * Stand-in for Firebase Instance ID (the served one needs AndroidX): this install's push token,
 * made once.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        // Never null here, unlike Firebase, where it is null until a token has been made.
        return token;
    }
}
