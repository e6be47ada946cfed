/*
 * Stand-in for Firebase Authentication's user (not served here): one account of the FirebaseAuth
 * stand-in. Changes show at once; the returned task reports how they went.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    final String providerKey;
    String email;
    String password;
    private String displayName;
    private Uri photoUrl;
    private boolean emailVerified;

    FirebaseUser(String uid, String email, String password, String displayName, String providerKey, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.password = password;
        this.displayName = displayName;
        this.providerKey = providerKey;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Marks the address verified, as following the link in that mail would. */
    public Task<Void> sendEmailVerification() {
        // Firebase only sends the mail and leaves the flag false until the link is followed and
        // the user is reloaded; this stub flips it at once.
        emailVerified = true;
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayNameSet) displayName = request.displayName;
        if (request.photoUriSet) photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        // This stub has no address-format check; Firebase refuses a malformed address.
        if (FirebaseAuth.getInstance().findByEmail(newEmail, this) != null)
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        email = newEmail;
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword.length() < 6)
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        password = newPassword;
        return Tasks.forResult(null);
    }
}
