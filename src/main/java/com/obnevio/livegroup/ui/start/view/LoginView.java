/*
 * Builds the sign-in screen from view_login and turns each sign-in route (email and password,
 * Facebook, Google, Twitter, forgot password) into a call on one LiveGroupAuth presenter, showing
 * failures through showError. The Google, Facebook and Twitter flows run in other activities, so
 * their results come back through onActivityResult, which the hosting activity has to forward to
 * this view. That method picks the handler by request code. The register link hides this view and
 * shows the RegistrationView given through setRegView.
 */
package com.obnevio.livegroup.ui.start.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.view.BaseView;
import com.obnevio.livegroup.ui.start.ivp.LiveGroupAuth;
import com.obnevio.livegroup.ui.start.presenter.LiveGroupAuthPresenter;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class LoginView extends BaseView implements View.OnClickListener {

    /**
     * Log tag shared by the Facebook callbacks and the Google result logging.
     */
    private String TAG = "LoginView";
    /**
     * Paired view shown by openSignUpScreen; it stays null until setRegView is called, so the
     * register link must not be tapped before that.
     */
    private RegistrationView registrationView;
    /**
     * Holds the Facebook login callback registered in initView; Facebook results only reach it
     * through onActivityResult.
     */
    private CallbackManager mCallbackManager;
    private LiveGroupAuth.Presenter mAuthPresenter;
    /**
     * The three request codes are compared against requestCode in onActivityResult. Only the
     * Google one is passed by this class to startActivityForResult; the Facebook and Twitter flows
     * are started by their SDK buttons.
     */
    private static final int RC_SIGN_IN_FACEBOOK = 64206;
    private static final int RC_SIGN_IN_GOOGLE = 7;
    private static final int RC_SIGN_IN_TWITTER = 140;
    /**
     * Built in initView and used by signInGoogle to create the sign-in intent; its lifecycle is
     * tied to the hosting activity through enableAutoManage.
     */
    private GoogleApiClient mGoogleApiClient;
    private EditText etUserEmail, etUserPassword;
    /**
     * Kept as a field, unlike the other buttons, because onActivityResult has to hand Twitter
     * results back to it.
     */
    private TwitterLoginButton btnSignInTwitter;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getChildViewId() {
        return R.layout.view_login;
    }

    @Override
    protected void initView(final View container) {
        // Every sign-in path in this view goes through this single presenter instance.
        mAuthPresenter = new LiveGroupAuthPresenter(this);

        Button btnSignIn = findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);

        TextView tvShowRegScreen = findViewById(R.id.tvShowRegSreen);
        tvShowRegScreen.setOnClickListener(this);

        etUserEmail = container.findViewById(R.id.etUserEmail);
        etUserPassword = container.findViewById(R.id.etUserPassword);

        ///////////////////////////SignIn with facebook////////////////////////////////////
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton btnSignInFacebook = findViewById(R.id.btnSignInFacebook);
        // Asks Facebook for the email and public profile read permissions on login.
        btnSignInFacebook.setReadPermissions("email", "public_profile");
        btnSignInFacebook.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "facebook:onSuccess:" + loginResult);

                // Only the access token is handed on; the presenter does the sign-in with it.
                mAuthPresenter.loginFacebookUser(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebook:onCancel");
                // A user cancel is shown the same way as a real error.
                showError("Login using facebook is cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "facebook:onError", error);
                showError(error.getMessage());
            }
        });
        ///////////////////////////////to get token Id ///////////////////////////////////////////////////////////////////////////////////////////////
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getViewContext().getString(R.string.default_web_client_id_Google))
                .requestEmail()
                .build();

        /////////////////////////connect to google/////////////////////////////////////////////////////////////////////////////////////////
        mGoogleApiClient = new GoogleApiClient.Builder(getViewContext())
                .enableAutoManage((AppCompatActivity) getViewContext() /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                    // A failed connection only shows a message; the client stays built, so a later
                    // tap still calls signInGoogle with it.
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        showError("Cannot connect to With Google Sign in");
                    }
                } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // The Google button uses the shared onClick dispatch rather than a callback like Facebook
        // and Twitter, because its result comes through onActivityResult.
        SignInButton btnSignInGoogle = findViewById(R.id.btnSignInGoogle);
        btnSignInGoogle.setOnClickListener(this);


        /////////////////////////////////SignIn with Twitter ////////////////////////////////////////////////////////////////////////////
        btnSignInTwitter = findViewById(R.id.btnSignInTwitter);
        // On success the whole TwitterSession is given to the presenter; on failure the exception
        // message is shown.
        btnSignInTwitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                mAuthPresenter.loginTwitterUser(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                showError(exception.getMessage());
            }
        });

        findViewById(R.id.tvShowforgotPassword).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever is in the email field, possibly an empty string; any checking is
                // left to the presenter.
                mAuthPresenter.forgotPassword(etUserEmail.getText().toString());
            }
        });


    }


    private void openSignUpScreen() {
        // The switch is only a visibility swap: both views stay attached, and field contents are
        // kept.
        setVisibility(View.GONE);
        registrationView.setVisibility(VISIBLE);
    }

    /**
     * Called by the owner of both views to pair them; RegistrationView.setLoginView wires the
     * reverse direction.
     */
    public void setRegView(RegistrationView registrationView) {
        this.registrationView = registrationView;
    }

    ///////////////////////Google sign in functions///////////////////////////////////////////////

    private void signInGoogle() {
        // Starting the intent needs an Activity, so the view's context is cast. The result comes
        // back with RC_SIGN_IN_GOOGLE and is passed on to handleSignInResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        ((Activity) getViewContext()).startActivityForResult(signInIntent, RC_SIGN_IN_GOOGLE);    // to get user data onActivityResult()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void handleSignInResult(GoogleSignInResult result) {
        // Logs only a success flag, not the account.
        Log.d(TAG, "handleSignInResult:" + (result != null && result.isSuccess()));
        // A null result and an unsuccessful one are treated alike, both showing the same retry
        // message.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // The signed-in account, which carries the ID token requested in initView, goes to the
            // presenter.
            mAuthPresenter.loginGoogleUser(acct);
        } else {
            showError("Google Sign In failed ,  try again later !");
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id; a click from any view not listed here is ignored.
        if (view.getId() == R.id.btnSignIn) {
            // Both fields are sent as raw text, untrimmed and unchecked.
            mAuthPresenter.loginEmailUser(etUserEmail.getText().toString(), etUserPassword.getText().toString());
        } else if (view.getId() == R.id.tvShowRegSreen) {
            openSignUpScreen();
        } else if (view.getId() == R.id.btnSignInGoogle) {
            signInGoogle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the handler of the flow that owns its request code; results with any
        // other code are dropped.
        if (requestCode == RC_SIGN_IN_GOOGLE) {
            // The Google result is built from the returned intent even when the user backed out, or
            // is null without one; handleSignInResult then reports it as a failure.
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == RC_SIGN_IN_FACEBOOK) {
            // The callback manager runs the onSuccess, onCancel or onError callback registered in
            // initView.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Pass the activity result to the Twitter login button.
        else if (requestCode == RC_SIGN_IN_TWITTER) {
            // The Twitter button then calls its success or failure callback set in initView.
            btnSignInTwitter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
