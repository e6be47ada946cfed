package com.obnevio.livegroup;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * Initialises the Facebook SDK, which the login button and the logout need, where no content
 * provider of the SDK does so.
 */
public class LiveGroupApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so the login button and logout find the SDK ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
