/*
 * Stand-in for Firebase Authentication's profile change (not served here).
 */
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {

    String displayName;
    Uri photoUri;
    boolean displayNameSet, photoUriSet;

    public static class Builder {
        private final UserProfileChangeRequest request = new UserProfileChangeRequest();

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            request.displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            request.photoUri = photoUri;
            request.photoUriSet = true;
            return this;
        }

        /**
         * Returns the builder's single request, which later setters still change; Firebase builds
         * a new one on each call.
         */
        public UserProfileChangeRequest build() {
            return request;
        }
    }
}
