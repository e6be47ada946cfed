/*
 * Stand-in for Firebase Authentication's sign-in result (not served here); the app reads the user
 * from FirebaseAuth.getCurrentUser().
 */
package com.google.firebase.auth;

/**
 * Empty; Firebase's AuthResult offers getUser().
 */
public interface AuthResult {
}
