/*
 * Shows a yes/no confirmation dialog for deleting one group and acts as the view of a DeleteGroup
 * presenter. Tapping yes hands the stored group id to the presenter, which reports back through
 * the progress, error and success callbacks. On success the dialog closes and the caller's
 * OnPerformAction is notified. Cancelling the progress dialog asks the presenter to cancel its
 * request.
 */
package com.obnevio.livegroup.ui.mygroups.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.ui.mygroups.ivp.DeleteGroup;
import com.obnevio.livegroup.ui.mygroups.presenter.DeleteGroupPresenter;
import com.obnevio.livegroup.utils.AppUiManager;

public class DeleteGroupDialog extends Dialog implements View.OnClickListener, DeleteGroup.View {

    private Context context;
    private DeleteGroup.Presenter deleteGroupPresenter;
    private String groupId;
    private OnPerformAction onPerformAction;

    public DeleteGroupDialog(@NonNull Context context, String groupId, OnPerformAction onPerformAction) {
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.onPerformAction = onPerformAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_group);

        if (getWindow() != null)
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btnNo = findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);
        Button btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);

        // The presenter only exists after onCreate, which is why the progress-dialog cancel
        // listener checks it for null.
        deleteGroupPresenter = new DeleteGroupPresenter(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNo) {
            dismiss();
        } else if (v.getId() == R.id.btnYes) {
            // The yes button does not dismiss the dialog; it stays open until
            // onDeleteGroupSuccess, so after a failure the error toast shows and both buttons
            // remain usable.
            deleteGroupPresenter.deleteGroup(groupId);
        }
    }

    @Override
    public void showProgressDialog() {

        AppUiManager.getInstance().showProgressDialog(getContext(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (deleteGroupPresenter != null) {
                    deleteGroupPresenter.cancelMainRequest();
                }
            }
        });

    }

    @Override
    public void hideProgressDialog() {

        AppUiManager.getInstance().hideProgressDialog();

    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void onDeleteGroupSuccess() {

        // Dismisses first and then calls OnSuccess, so the caller's handler runs after the dialog
        // has closed.
        dismiss();
        onPerformAction.OnSuccess();

    }
}
