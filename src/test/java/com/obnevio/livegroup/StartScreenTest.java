/*
 * Drives the start screen under Robolectric through registration, e-mail sign-in, password reset,
 * sign-in with Facebook, Google and Twitter, and the switch between its two forms. Each test gets
 * a newly built StartActivity, fills fields and clicks views with the base class's helpers, then
 * checks the resulting toast, dialog or started activity. Outcomes that depend on the auth service
 * are awaited with waitFor or waitForToast rather than asserted at once. Account and profile data
 * are read back from the in-memory FirebaseAuth and FirebaseDatabase that the screen writes to.
 */
package com.obnevio.livegroup;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.FacebookAnswer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.obnevio.livegroup.ui.home.activity.HomeActivity;
import com.obnevio.livegroup.ui.start.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartScreenTest extends LiveGroupTestCase {

    /**
     * A new activity is built for each test, so no view state carries over between tests.
     */
    private StartActivity activity;

    @Before
    public void openStartScreen() {
        // setup() takes the activity through create, start and resume, so its views are inflated
        // and clickable when a test begins.
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Searches the whole activity layout. The login and registration forms reuse the same field
     * ids, so form fields are looked up inside loginView or registrationView instead.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so repeated polls keep seeing it. Once
     * home has been started, the start screen must also have finished itself.
     */
    private void waitForHome() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
            }
        });
        assertTrue(activity.isFinishing());
    }

    /**
     * Fills the login form's fields, not the registration form's fields with the same ids, then
     * clicks sign-in; each caller checks the outcome.
     */
    private void signIn(String email, String password) {
        type(view(R.id.loginView).findViewById(R.id.etUserEmail), email);
        type(view(R.id.loginView).findViewById(R.id.etUserPassword), password);
        click(view(R.id.btnSignIn));
    }

    /**
     * A fresh registration ends on the not-verified toast rather than on home, and the new account
     * stays the current user.
     */
    @Test
    public void registersANewUserWhoMustVerifyTheirEmail() throws Exception {
        click(view(R.id.tvShowRegSreen));
        View form = view(R.id.registrationView);
        type(form.findViewById(R.id.etUserName), "Ann Lee");
        type(form.findViewById(R.id.etUserEmail), "ann@example.com");
        type(form.findViewById(R.id.etUserPassword), "secret1");
        click(view(R.id.btnSignUp));

        waitForToast(string(R.string.not_email_verified));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) db("users/" + uid);
        // The name is stored lower-cased: "Ann Lee" as typed is read back as "ann lee".
        assertEquals("ann lee", user.get("username"));
        assertEquals("ann@example.com", user.get("email"));
        // the verification mail went out: following it lets the next sign-in through
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
    }

    /**
     * Typed values stay in the form between clicks, so each click leaves exactly one field
     * invalid, and the latest toast must name that field.
     */
    @Test
    public void registrationChecksNameEmailAndPassword() throws Exception {
        click(view(R.id.tvShowRegSreen));
        View form = view(R.id.registrationView);
        type(form.findViewById(R.id.etUserEmail), "ann@example.com");
        type(form.findViewById(R.id.etUserPassword), "secret1");
        click(view(R.id.btnSignUp));
        assertEquals(string(R.string.error_auth_enter_name), ShadowToast.getTextOfLatestToast());

        type(form.findViewById(R.id.etUserName), "ann");
        type(form.findViewById(R.id.etUserEmail), "ann@");
        click(view(R.id.btnSignUp));
        assertEquals(string(R.string.error_auth_enter_valid_email), ShadowToast.getTextOfLatestToast());

        type(form.findViewById(R.id.etUserEmail), "ann@example.com");
        type(form.findViewById(R.id.etUserPassword), "12345");
        click(view(R.id.btnSignUp));
        assertEquals(string(R.string.error_auth_enter_password), ShadowToast.getTextOfLatestToast());
        // The first attempt had a valid e-mail and password, so a null user here shows the form
        // refused all three attempts before any account was made.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // an address already in use: the auth service's own message
        signUp("bob", "bob@example.com");
        // Signing out makes bob's address belong to another account. The toast must carry
        // FirebaseAuth's exception message unchanged.
        FirebaseAuth.getInstance().signOut();
        type(form.findViewById(R.id.etUserEmail), "bob@example.com");
        type(form.findViewById(R.id.etUserPassword), "secret1");
        click(view(R.id.btnSignUp));
        waitForToast("The email address is already in use by another account.");
    }

    @Test
    public void signsInAndOpensHome() throws Exception {
        // Signing out first makes the login form, not the sign-up, establish the current user.
        signUp("ann", "ann@example.com");
        FirebaseAuth.getInstance().signOut();

        signIn("ann@example.com", PASSWORD);

        waitForHome();
        assertEquals("ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void signInIsRefusedForBadInputWrongPasswordAndBlockedUsers() throws Exception {
        String uid = signUp("ann", "ann@example.com");
        FirebaseAuth.getInstance().signOut();

        // The first two attempts (an address without a full domain, a three-character password)
        // fail in the form's own checks, so their toasts are there at once. The wrong password
        // reaches the auth service, so its toast is awaited.
        signIn("ann@example", PASSWORD);
        assertEquals(string(R.string.error_auth_enter_valid_email), ShadowToast.getTextOfLatestToast());
        signIn("ann@example.com", "123");
        assertEquals(string(R.string.error_auth_enter_password), ShadowToast.getTextOfLatestToast());
        signIn("ann@example.com", "wrong-password");
        waitForToast("The password is invalid or the user does not have a password.");

        // With the right password but blocked set to true under users/<uid>, the screen must
        // refuse access and start nothing.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("blocked").setValue(true);
        signIn("ann@example.com", PASSWORD);
        waitForToast(string(R.string.error_auth_access_denied));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void anUnverifiedEmailIsToldToVerifyThenGetsIn() throws Exception {
        // The account is made directly through FirebaseAuth, bypassing the registration form, so
        // it starts with its address unverified.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", PASSWORD);
        FirebaseAuth.getInstance().signOut();

        signIn("ann@example.com", PASSWORD);
        waitForToast(string(R.string.not_email_verified));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // In FirebaseUser only sendEmailVerification sets the verified flag, so this second
        // attempt gets in only because the first one sent that mail.
        signIn("ann@example.com", PASSWORD);
        waitForHome();
    }

    @Test
    public void forgotPasswordTellsWhetherTheMailWentOut() throws Exception {
        signUp("ann", "ann@example.com");
        type(view(R.id.loginView).findViewById(R.id.etUserEmail), "ann@example.com");
        click(view(R.id.tvShowforgotPassword));
        // The reset request uses the e-mail typed into the login form, and the dialog appears only
        // once the result comes back.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(string(R.string.error_forgot_successfully),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        type(view(R.id.loginView).findViewById(R.id.etUserEmail), "nobody@example.com");
        click(view(R.id.tvShowforgotPassword));
        // The dismissed first dialog stays the latest one until another appears, so the wait
        // compares the message text rather than checking for any dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
                return message.getText().toString().equals(string(R.string.error_forgot_failed));
            }
        });
    }

    @Test
    public void signsInWithFacebook() throws Exception {
        click(view(R.id.btnSignInFacebook));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen must be started for a result, and this pins its request code.
        assertEquals(64206, request.requestCode);

        // Delivers an OK result to the activity, matched to the request through its intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, FacebookAnswer.signedIn("fb-token", "42"));

        waitForHome();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // "fb-token" has no dots, so signInWithCredential treats it as a plain token and uses the
        // provider's name as the display name. That name is what the stored username must hold.
        assertEquals("facebook", ((Map<?, ?>) db("users/" + uid)).get("username"));
    }

    @Test
    public void signsInWithGoogle() throws Exception {
        // the button the user taps is the one inside SignInButton
        click(((ViewGroup) view(R.id.btnSignInGoogle)).getChildAt(0));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);

        // signInWithCredential reads only the middle part of a three-part token, decoding it as
        // URL-safe, unpadded and unwrapped, so the payload is encoded with those same flags; the
        // outer parts are never read.
        String payload = Base64.encodeToString("{\"email\":\"gail@example.com\",\"name\":\"gail\"}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The payload has no sub, so the account is keyed by the whole token, while its e-mail
        // comes from the payload.
        String account = "{\"id\":\"7\",\"tokenId\":\"e30." + payload + ".c2ln\",\"email\":\"gail@example.com\","
                + "\"displayName\":\"gail\",\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\"]}";
        // The account JSON becomes a GoogleSignInAccount through zaa and is returned under the
        // googleSignInAccount extra.
        Intent answer = new Intent().putExtra("googleSignInAccount",
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(account));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);

        waitForHome();
        assertEquals("gail@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void signsInWithTwitter() throws Exception {
        click(view(R.id.btnSignInTwitter));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(140, request.requestCode);

        // TwitterAuthProvider keeps only the token. A token without dots gives the provider's name
        // as the display name, hence "twitter".
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("tk", "tw-token").putExtra("ts", "tw-secret"));

        waitForHome();
        assertEquals("twitter", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void switchesBetweenLoginAndRegistration() {
        // Only one form shows at a time: each link hides the other form with GONE, not INVISIBLE.
        click(view(R.id.tvShowRegSreen));
        assertEquals(View.GONE, view(R.id.loginView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.registrationView).getVisibility());

        click(view(R.id.tvShowloginScreen));
        assertEquals(View.VISIBLE, view(R.id.loginView).getVisibility());
        assertEquals(View.GONE, view(R.id.registrationView).getVisibility());
    }
}
