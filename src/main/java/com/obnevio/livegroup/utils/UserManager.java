package com.obnevio.livegroup.utils;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;

/**
 * The signed-in user: their record, their online flag (online/<uid>), their push token and
 * signing out. Like AppUiManager, meant to be called from the main thread.
 */
public class UserManager {

    private static UserManager userManager;

    private UserManager() {
    }

    public static UserManager getInstance() {
        // Not synchronised. Calls from the main thread alone keep it to one instance.
        if (userManager == null)
            userManager = new UserManager();
        return userManager;
    }

    /**
     * The current user as stored under users/<uid>.
     */
    public UserLiveChatInfo getCurrentUserInfo() {
        // Needs a signed-in user, since getCurrentUser is null otherwise.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        UserLiveChatInfo userLiveChatInfo = new UserLiveChatInfo();
        userLiveChatInfo.setUser_id(user.getUid());
        userLiveChatInfo.setUsername(user.getDisplayName());
        userLiveChatInfo.setEmail(user.getEmail());
        // Without a photo the image stays null and toMap leaves it out.
        if (user.getPhotoUrl() != null)
            userLiveChatInfo.setProfile_image(user.getPhotoUrl().toString());
        return userLiveChatInfo;
    }

    /**
     * Does nothing once the user has signed out (the closing service may run after that).
     */
    public void setCurrentUserState(boolean isOnline) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
            FirebaseDatabase.getInstance().getReference("online").child(user.getUid()).setValue(isOnline);
    }

    public void updateUserToken(String token) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Stored at users/<uid>/token. Needs a signed-in user.
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("token").setValue(token);
    }

    /**
     * Answers whether the current user's e-mail is verified; when it is not, sends the
     * verification mail.
     */
    public boolean isEmailVerified(Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (!user.isEmailVerified()) {
            // Sent on every call while the address is unverified, so each check mails again.
            user.sendEmailVerification();
            return false;
        }
        return true;
    }

    public void logOut() {
        // Must come before signOut, because afterwards there is no user and setCurrentUserState
        // does nothing.
        setCurrentUserState(false);
        FirebaseAuth.getInstance().signOut();
        // Logs out of Facebook only when a Facebook token exists.
        if (AccessToken.getCurrentAccessToken() != null)
            LoginManager.getInstance().logOut();
    }
}
