/*
 * Builds, for tests, the Intent that Facebook's LoginFragment reads as a successful login, so a
 * test can pass it to the app's onActivityResult.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The result Facebook's login screen hands back to the app after a successful sign-in.
 */
public class FacebookAnswer {

    public static Intent signedIn(String token, String facebookUserId) {
        Set<String> permissions = new HashSet<>(Arrays.asList("email", "public_profile"));
        // The request asks for email and public_profile, and the token below is granted that same
        // set.
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, permissions,
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth");
        // The token is tied to the SDK's application id, so FacebookSdk must be initialised before
        // this runs.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), facebookUserId,
                permissions, null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }
}
