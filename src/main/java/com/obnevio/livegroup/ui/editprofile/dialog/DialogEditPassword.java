/*
 * Dialog that collects a new password, requires at least six characters after trimming, and hands
 * it to the edit-password presenter. It also serves as that presenter's view: it shows progress
 * through AppUiManager, shows errors as long toasts and dismisses itself on success.
 */
package com.obnevio.livegroup.ui.editprofile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.editprofile.ivp.EditPassword;
import com.obnevio.livegroup.ui.editprofile.presenter.EditPasswordPresenter;
import com.obnevio.livegroup.utils.AppUiManager;

public class DialogEditPassword extends Dialog implements EditPassword.View{

    /**
     * Context from the constructor, used for strings, toasts and the progress dialog.
     */
    private Context context;
    private EditPassword.Presenter editPassPresenter;

    public DialogEditPassword(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_edit_password);
        if (getWindow() != null) {
            // Stretches the dialog to full width while its height follows the content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        editPassPresenter = new EditPasswordPresenter(this);

        final AppCompatEditText edUserProfileNewPassword = findViewById(R.id.edUserProfileNewPassword);

        AppCompatButton btnSaveChanges = findViewById(R.id.btnSaveChanges);
        btnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String userNewPassword = edUserProfileNewPassword.getText().toString();

                // Length is checked on the trimmed text; for example "  abc12  " trims to five
                // characters and is rejected. The presenter still receives the untrimmed value.
                if(userNewPassword.trim().length() >= 6)
                    editPassPresenter.changePassword(userNewPassword);
                else
                    showError(context.getString(R.string.error_auth_enter_password));

            }
        });

    }

    @Override
    public void showProgressDialog() {
        // The cancel listener is empty, so cancelling the progress dialog has no effect on the
        // password change.
        AppUiManager.getInstance().showProgressDialog(context, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
    }

    @Override
    public void hideProgressDialog() {
        AppUiManager.getInstance().hideProgressDialog();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getViewContext() {
        return context;
    }

    @Override
    public void onEditSuccess() {
        // Reuses the error toast for the success message before closing.
        showError("Edit Password Successfully");
        dismiss();
    }
}
