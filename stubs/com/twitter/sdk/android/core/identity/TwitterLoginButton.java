/*
 * Stand-in for Twitter Kit's login button (not served here): a click starts the sign-in screen
 * for result with request code 140; onActivityResult hands the callback the session or the
 * failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button implements View.OnClickListener {

    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Twitter");
        setOnClickListener(this);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * This always starts the sign-in screen, while the library's button first tries single sign-on
     * through an installed Twitter app.
     */
    @Override
    public void onClick(View view) {
        ((Activity) getContext()).startActivityForResult(new Intent(getContext(), OAuthActivity.class), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts"));
            callback.success(new Result<>(new TwitterSession(token)));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
