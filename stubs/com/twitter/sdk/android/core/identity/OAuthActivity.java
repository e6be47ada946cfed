/*
 * Stand-in for Twitter Kit's sign-in screen (not served here). That screen is the service's and
 * is not rebuilt: without the service the sign-in ends cancelled. A run or a test hands back the
 * service's answer as the activity result (extras "tk" and "ts": the token and its secret).
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

public class OAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
