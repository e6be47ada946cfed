/*
 * Stand-in for Firebase Authentication's Twitter provider (not served here).
 */
package com.google.firebase.auth;

public class TwitterAuthProvider {

    public static AuthCredential getCredential(String token, String secret) {
        // secret is dropped; Firebase's credential needs both.
        return new AuthCredential("twitter", token);
    }
}
