/*
 * Signs users up and in with Firebase Auth, then matches them against the "users" node of Firebase
 * Realtime Database. Registration sets a lowercased display name, writes the user record and opens
 * home if the email is verified. Every login path (email, Facebook, Google, Twitter) ends in
 * checkUserIsInOurDB. There an unknown user gets a record, an allowed user gets a token refresh
 * and the home screen, and a blocked or deleted user is refused. Each async step shows the
 * progress dialog before it starts and hides it on completion. The view's context is cast to
 * Activity, so it must be one.
 */
package com.obnevio.livegroup.ui.start.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.ui.start.ivp.LiveGroupAuth;
import com.obnevio.livegroup.utils.AppUiManager;
import com.obnevio.livegroup.utils.UserManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.TwitterSession;

public class LiveGroupAuthPresenter implements LiveGroupAuth.Presenter {
    /**
     * Source of dialogs, error display and context. The context is cast to Activity for listener
     * scoping and for the verification check.
     */
    private AppIVP.View authView;

    public LiveGroupAuthPresenter(AppIVP.View authView) {
        this.authView = authView;
    }


    @Override
    public void registerNewUser(String userName,String userEmail, String userPassword) {
        // Checks run in order: name, then email, then password. The first failure shows its error
        // and stops. The password must have at least 6 characters after trimming, so "  abc  " (3)
        // fails and "abcdef " passes. Note that the untrimmed string is what is sent to Firebase.
        if (userName != null && userName.trim().length() > 0) {
            if (!TextUtils.isEmpty(userEmail) && Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                if (userPassword != null && userPassword.trim().length() >= 6) {
                    // The name is lowercased here, so "Ann" is stored as "ann". It is final so the
                    // completion listener can capture it.
                    final String name =userName.toLowerCase();
                    authView.showProgressDialog();
                    final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    mAuth.createUserWithEmailAndPassword(userEmail, userPassword)
                            .addOnCompleteListener((Activity) authView.getViewContext(), new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        // Sign in success, update UI with the signed-in user's information
                                        FirebaseUser user = mAuth.getCurrentUser();
                                        // A new account skips the database lookup that logins use.
                                        // It goes straight to the profile update and then the
                                        // record write.
                                        updateUserNameInRegistration(name, user);
                                    } else {
                                        // If sign in fails, display a message to the user.
                                        showAuthError(task);
                                    }
                                }
                            });

                } else {
                    authView.showError(authView.getViewContext().getString(R.string.error_auth_enter_password));
                }
            } else {
                authView.showError(authView.getViewContext().getString(R.string.error_auth_enter_valid_email));
            }
        } else {
            authView.showError(authView.getViewContext().getString(R.string.error_auth_enter_name));
        }


    }

    @Override
    public void forgotPassword(String userEmail) {
        // Uses the same email test as registration and login; nothing is sent for an empty or
        // malformed address.
        if (!TextUtils.isEmpty(userEmail) && Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            authView.showProgressDialog();
            FirebaseAuth.getInstance().sendPasswordResetEmail(userEmail)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Both outcomes use the same info dialog with different text; that
                                // helper also hides the progress dialog.
                                showForgotError(R.string.error_forgot_successfully);
                            } else {
                                showForgotError(R.string.error_forgot_failed);
                            }
                        }
                    });
        } else {
            authView.showError(authView.getViewContext().getString(R.string.error_auth_enter_valid_email));
        }
    }

    private void updateUserNameInRegistration(String userName,final FirebaseUser user) {

        // Lowercasing again leaves the value unchanged, because registerNewUser already passes it
        // in lowercase.
        String s =userName.toLowerCase();

        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(s).build();
        // This completion runs whether or not the profile update succeeded, so the database record
        // is written in both cases.
        user.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The dialog is hidden before the record write, so the write and the navigation
                // below run with no progress shown.
                authView.hideProgressDialog();
                createUserInDB(user);
            }
        });
    }

    private void createUserInDB(final FirebaseUser user) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("users");
        // The record is stored under the user's uid and filled from UserManager's current user
        // info. setValue is not awaited, so navigation continues without waiting for the write.
        myRef.child(user.getUid()).setValue(UserManager.getInstance().getCurrentUserInfo());
        // Only a verified email opens home. Otherwise a long toast appears and the user stays on
        // the current screen.
        if (UserManager.getInstance().isEmailVerified((Activity) authView.getViewContext())) {
            AppUiManager.getInstance().startHomeActivity(authView.getViewContext());
        } else {
            Toast.makeText(authView.getViewContext(), authView.getViewContext().getString(R.string.not_email_verified), Toast.LENGTH_LONG).show();
        }
    }

    /*
    Looks the signed-in user up in the users table.
    An unknown user is created there; a known user who is neither blocked nor deleted
    goes on to the home screen, otherwise access is denied.
    * */
    private void checkUserIsInOurDB(final FirebaseUser user) {

        // Reads the uid child once with a single-value listener, so no listener stays attached
        // after the answer arrives.
        final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users/");
        myRef.child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        authView.hideProgressDialog();
                        // getValue returns null when the child does not exist. That null is the
                        // "unknown user" case handled below.
                        UserLiveChatInfo userLiveChatInfo = dataSnapshot.getValue(UserLiveChatInfo.class);
                        if (userLiveChatInfo != null) {  // is it user
                            // if not deleted and not blocked then open home activity
                            if (!userLiveChatInfo.isBlocked() && !userLiveChatInfo.isDeleted()) {
                                //update token
                                UserManager.getInstance().updateUserToken(FirebaseInstanceId.getInstance().getToken());
                                // The token refresh above runs before this check, so an allowed
                                // user with an unverified email still has the token updated.
                                if (UserManager.getInstance().isEmailVerified((Activity) authView.getViewContext())) {
                                    AppUiManager.getInstance().startHomeActivity(authView.getViewContext());
                                } else {
                                    Toast.makeText(authView.getViewContext(), authView.getViewContext().getString(R.string.not_email_verified), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Either flag, blocked or deleted, is enough to refuse access.
                                authView.showError(authView.getViewContext().getString(R.string.error_auth_access_denied));
                            }
                        } else {
                            // A first login, for example the first provider sign-in, creates the
                            // record here. createUserInDB then runs its own verification check and
                            // may open home.
                            createUserInDB(user);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A read error shows the database message and creates no record.
                        authView.hideProgressDialog();
                        authView.showError(databaseError.getMessage());
                    }
                });
    }


    @Override
    public void loginEmailUser(String userEmail, String userPassword) {
        // Same email and 6-character trimmed password rules as registration, without the name
        // check.
        if (!TextUtils.isEmpty(userEmail) && Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            if (userPassword != null && userPassword.trim().length() >= 6) {
                authView.showProgressDialog();
                final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                mAuth.signInWithEmailAndPassword(userEmail, userPassword)
                        .addOnCompleteListener((Activity) authView.getViewContext(), new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    // Unlike registration, login first looks up the database
                                    // record before deciding where to go.
                                    checkUserIsInOurDB(user);
                                } else {
                                    // If sign in fails, display a message to the user.
                                    showAuthError(task);
                                }
                            }
                        });
            } else {
                authView.showError(authView.getViewContext().getString(R.string.error_auth_enter_password));
            }
        } else {
            authView.showError(authView.getViewContext().getString(R.string.error_auth_enter_valid_email));
        }
    }

    @Override
    public void loginFacebookUser(AccessToken token) {
        authView.showProgressDialog();

        // Only the Facebook access token string is wrapped into a Firebase credential; the token
        // object is not checked here.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) authView.getViewContext(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            checkUserIsInOurDB(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            showAuthError(task);
                            // go back to log out
                            if (AccessToken.getCurrentAccessToken() != null) {
                                // After a failed Firebase sign-in, this clears any current
                                // Facebook session, so the Facebook SDK is not left signed in when
                                // Firebase refused the credential.
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });
    }

    @Override
    public void loginGoogleUser(GoogleSignInAccount acct) {
        authView.showProgressDialog();
        // Only the ID token is used and the access token is null. getIdToken returns null unless
        // the sign-in was set up to request an ID token.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) authView.getViewContext(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            checkUserIsInOurDB(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            showAuthError(task);
                        }
                    }
                });
    }

    @Override
    public void loginTwitterUser(TwitterSession session) {
        authView.showProgressDialog();
        // A Twitter credential needs both the session's token and its secret.
        AuthCredential credential = TwitterAuthProvider.getCredential(
                session.getAuthToken().token,
                session.getAuthToken().secret);
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) authView.getViewContext(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            checkUserIsInOurDB(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            showAuthError(task);
                        }
                    }
                });
    }

    /**
     * Shows the exception's message when there is one, otherwise the generic auth failure string.
     * It also hides the dialog, so every failed sign-in ends progress here.
     */
    private void showAuthError(Task<AuthResult> task) {
        authView.hideProgressDialog();
        if (task.getException() != null) {
            authView.showError(task.getException().getMessage());
        } else {
            authView.showError(authView.getViewContext().getString(R.string.error_auth_failed));
        }
    }

    /**
     * The parameter is a string resource id, not text. The dialog has a single OK button, set as
     * the negative button, which only dismisses it.
     */
    private void showForgotError(int message) {
        authView.hideProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(authView.getViewContext());
        builder.setTitle(authView.getViewContext().getResources().getString(R.string.info));
        builder.setMessage(authView.getViewContext().getResources().getString(message));
        builder.setNegativeButton(authView.getViewContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Creating dialog box
        AlertDialog LogoutDialog = builder.create();
        LogoutDialog.show();
    }


}
