/*
 * Stand-in for Firebase Authentication (not served here): accounts held in memory in this
 * process. A sign-in service, so a plain stand-in that lets the app run: e-mail accounts with
 * their passwords, and accounts tied to a provider's account.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Forgets every account, for a run or a test that starts afresh. */
    public static synchronized void reset() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any string passes as an address here, where Firebase refuses a badly formatted one; every
     * task below is already complete, where Firebase's finish later, and failures are plain
     * Exceptions, not Firebase's exception types.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (findByEmail(email, null) != null)
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        if (password.length() < 6)
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        return signIn(newUser(email, password, null, null, false));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email, null);
        if (user == null)
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!password.equals(user.password))
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        return signIn(user);
    }

    /**
     * Signs in the account tied to the provider's account, made on first use: a JWT's subject (as
     * in Google's id tokens), the Facebook SDK's current user when the credential holds its token,
     * else the token itself. A JWT's payload gives its e-mail and name; otherwise the provider's
     * name stands as the display name.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String account = credential.token, email = null, name = credential.provider;
        String[] parts = credential.token.split("\\.");
        if (parts.length == 3) {
            try {
                JsonObject payload = new JsonParser().parse(new String(Base64.decode(parts[1],
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8")).getAsJsonObject();
                email = string(payload.get("email"));
                if (payload.has("name")) name = string(payload.get("name"));
                if (payload.has("sub")) account = string(payload.get("sub"));
            } catch (Exception e) {
                return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
            }
        }
        if (credential.provider.equals("facebook")) {
            AccessToken facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null && credential.token.equals(facebookToken.getToken())) account = facebookToken.getUserId();
        }
        String key = credential.provider + ":" + account;
        for (FirebaseUser user : users) {
            if (key.equals(user.providerKey)) return signIn(user);
        }
        return signIn(newUser(email, null, name, key, true));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (findByEmail(email, null) == null)
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    FirebaseUser findByEmail(String email, FirebaseUser except) {
        for (FirebaseUser user : users) {
            if (user != except && user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private FirebaseUser newUser(String email, String password, String name, String providerKey, boolean verified) {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28),
                email, password, name, providerKey, verified);
        users.add(user);
        return user;
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
