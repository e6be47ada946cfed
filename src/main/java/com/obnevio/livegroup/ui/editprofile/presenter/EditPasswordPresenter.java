/*
 * Wraps FirebaseUser.updatePassword for the edit-password screen. Progress is shown before the
 * call and hidden when the task completes, whatever the outcome, and only then does the view hear
 * of success or get the exception's message.
 */
package com.obnevio.livegroup.ui.editprofile.presenter;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnevio.livegroup.ui.editprofile.ivp.EditPassword;

/**
 * Changes the signed-in user's password and reports success or the error to the view.
 */
public class EditPasswordPresenter implements EditPassword.Presenter {

    private EditPassword.View iView;

    public EditPasswordPresenter(EditPassword.View iView) {
        this.iView = iView;
    }

    @Override
    public void changePassword(String newPassword) {
        // Needs a signed-in user, since getCurrentUser returns null otherwise and the call below
        // would then fail.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        iView.showProgressDialog();
        user.updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                iView.hideProgressDialog();
                if (task.isSuccessful()) {
                    iView.onEditSuccess();
                } else {
                    // Firebase can refuse a password change when the last sign-in is too old, and
                    // that message reaches the user here.
                    iView.showError(task.getException().getMessage());
                }
            }
        });
    }
}
