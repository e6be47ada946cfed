/*
 * Builds the sign-up screen from view_registration. The sign-up button sends name, email and
 * password to its own LiveGroupAuth presenter. The login link hides this view and shows the
 * LoginView supplied through setLoginView.
 */
package com.obnevio.livegroup.ui.start.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.view.BaseView;
import com.obnevio.livegroup.ui.start.ivp.LiveGroupAuth;
import com.obnevio.livegroup.ui.start.presenter.LiveGroupAuthPresenter;

public class RegistrationView extends BaseView implements View.OnClickListener {
    private LiveGroupAuth.Presenter mAuthPresenter;
    /**
     * Stays null until setLoginView is called; tapping the login link before then dereferences
     * null.
     */
    private LoginView loginView;

    private EditText etUserName, etUserEmail, etUserPassword;

    public RegistrationView(Context context) {
        super(context);
    }

    public RegistrationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @Override
    protected int getChildViewId() {
        return R.layout.view_registration;

    }

    @Override
    protected void initView(View container) {
        // A separate presenter instance from the one LoginView creates; the two views share no
        // presenter state.
        mAuthPresenter = new LiveGroupAuthPresenter(this);

        TextView tvShowloginScreen = container.findViewById(R.id.tvShowloginScreen);
        tvShowloginScreen.setOnClickListener(this);

        etUserName = container.findViewById(R.id.etUserName);
        etUserEmail = container.findViewById(R.id.etUserEmail);
        etUserPassword = container.findViewById(R.id.etUserPassword);
        Button btnSignUp = container.findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);
    }

    private void openSignIpScreen() {
        // Only toggles visibility; typed field values remain when switching back.
        setVisibility(View.GONE);
        loginView.setVisibility(VISIBLE);
    }

    /**
     * Called alongside LoginView.setRegView so each view can reveal the other.
     */
    public void setLoginView(LoginView loginView) {
        this.loginView = loginView;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvShowloginScreen) {
            openSignIpScreen();

        } else if (view.getId() == R.id.btnSignUp) {
            // Raw field text, untrimmed, goes straight to the presenter, which owns any
            // validation.
            mAuthPresenter.registerNewUser(etUserName.getText().toString(), etUserEmail.getText().toString(), etUserPassword.getText().toString());

        }

    }
}
