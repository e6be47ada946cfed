/*
 * Stand-in for Firebase Authentication's Facebook provider (not served here).
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        // Provider "facebook" here; Firebase's is "facebook.com".
        return new AuthCredential("facebook", accessToken);
    }
}
