/*
 * Contract for the authentication presenter: email registration and login, password reset, and
 * sign-in with Facebook, Google or Twitter. Each provider method takes that SDK's own token or
 * account object.
 */
package com.obnevio.livegroup.ui.start.ivp;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterSession;

public interface LiveGroupAuth {

    interface Presenter {
        void registerNewUser(String name ,String email, String password);
        void loginEmailUser(String email,String password);
        void loginFacebookUser(AccessToken token);
        void loginGoogleUser(GoogleSignInAccount acct);
        void loginTwitterUser(TwitterSession session);
        void forgotPassword(String email);
    }

}
