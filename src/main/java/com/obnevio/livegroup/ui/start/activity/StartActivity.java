package com.obnevio.livegroup.ui.start.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.start.view.LoginView;
import com.obnevio.livegroup.ui.start.view.RegistrationView;

/**
 * The launcher: the login form, with the registration form hidden behind it; each switches to
 * the other.
 */
public class StartActivity extends AppCompatActivity {

    private LoginView loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Kept as a field because results arrive later, through onActivityResult.
        loginView = findViewById(R.id.loginView);
        RegistrationView registrationView = findViewById(R.id.registrationView);
        // Each form holds the other, so they swap in place without a new activity.
        loginView.setRegView(registrationView);
        registrationView.setLoginView(loginView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social sign-ins finish only when their results reach the login view.
        loginView.onActivityResult(requestCode, resultCode, data);
    }
}
