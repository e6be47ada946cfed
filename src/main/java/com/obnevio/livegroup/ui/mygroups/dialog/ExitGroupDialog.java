/*
 * Shows a yes/no confirmation for removing a user from a group and acts as the view of an
 * ExitGroup presenter. The caller chooses the layout and supplies the group and user ids. Yes
 * passes both ids to the presenter, which reports progress, errors and success back through this
 * view. On success the dialog closes and the caller's OnPerformAction is notified.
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
import com.obnevio.livegroup.ui.mygroups.ivp.ExitGroup;
import com.obnevio.livegroup.ui.mygroups.presenter.ExitGroupPresenter;
import com.obnevio.livegroup.utils.AppUiManager;

public class ExitGroupDialog extends Dialog implements View.OnClickListener, ExitGroup.View {

    private Context context;
    private ExitGroup.Presenter exitGroupPresenter;
    /**
     * Any layout passed here must contain views with the ids btnNo and btnYes, because onCreate
     * looks both up and attaches listeners to them.
     */
    private int layoutRes;
    private String groupId, userId;
    private OnPerformAction onPerformAction;

    public ExitGroupDialog(@NonNull Context context, int layoutRes, String groupId, String userId, OnPerformAction onPerformAction) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
        this.groupId = groupId;
        this.userId = userId;
        this.onPerformAction = onPerformAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The caller's layout is set only after the no-title feature is requested, since Android
        // requires window features before content.
        setContentView(layoutRes);

        if (getWindow() != null)
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btnNo = findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);
        Button btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);

        exitGroupPresenter = new ExitGroupPresenter(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNo) {

            dismiss();

        } else if (v.getId() == R.id.btnYes) {

            // The dialog stays open while the request runs; only success closes it, and a failure
            // leaves it showing behind the error toast.
            exitGroupPresenter.exitGroup(groupId, userId);

        }
    }

    @Override
    public void showProgressDialog() {

        AppUiManager.getInstance().showProgressDialog(getContext(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog cancels the presenter's request; the null check
                // is there because the presenter is only set in onCreate.
                if (exitGroupPresenter != null) {
                    exitGroupPresenter.cancelMainRequest();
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
    public void onExitGroupSuccess() {

        dismiss();
        onPerformAction.OnSuccess();

    }
}
