/*
 * Stand-in for Firebase Authentication's credential (not served here): a provider's token.
 */
package com.google.firebase.auth;

/**
 * Lacks getProvider(), which Firebase's AuthCredential has.
 */
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
