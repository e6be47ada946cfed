/*
 * Asks whether to join a group and, for private groups, collects a password, then sends the join
 * through JoinGroupPresenter. The dialog acts as the presenter's view, and the presenter drives
 * the progress indicator, error messages and success callback. On success the dialog closes,
 * finishes the activity it was opened from and starts that group's messages screen. Listeners and
 * the presenter are set up in onCreate, so taps and callbacks can only arrive after the dialog has
 * been shown.
 */
package com.obnevio.livegroup.ui.searchgroups.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.creategroup.enums.GroupType;
import com.obnevio.livegroup.ui.searchgroups.ivp.JoinGroup;
import com.obnevio.livegroup.ui.searchgroups.presenter.JoinGroupPresenter;
import com.obnevio.livegroup.utils.AppUiManager;

public class JoinToGroupDialog extends Dialog
        implements View.OnClickListener, JoinGroup.View {

    private Context context;
    private GroupInfo groupInfo;

    private AppCompatEditText etGroupPassword;

    private JoinGroup.Presenter joinGroupPresenter;

    public JoinToGroupDialog(@NonNull Context context, GroupInfo groupInfo) {
        super(context);
        this.context = context;
        this.groupInfo = groupInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_join_group);

        // Stretches the dialog to full width; getWindow() can return null, hence the check.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        etGroupPassword = findViewById(R.id.etGroupPassword);

        // Only private groups make the field visible here, yet joinGroup receives the field's text
        // for every group type.
        if (groupInfo.getGroup_type().equals(GroupType.PREIVATE.toString()))
            etGroupPassword.setVisibility(View.VISIBLE);

        Button btnNoJoinGroup = findViewById(R.id.btnNoJoinGroup);
        btnNoJoinGroup.setOnClickListener(this);

        Button btnYesJoinGroup = findViewById(R.id.btnYesJoinGroup);
        btnYesJoinGroup.setOnClickListener(this);

        joinGroupPresenter = new JoinGroupPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNoJoinGroup) {
            dismiss();
        } else if (v.getId() == R.id.btnYesJoinGroup) {
            joinGroupPresenter.joinGroup(groupInfo, etGroupPassword.getText().toString());
        }
    }

    @Override
    public void showProgressDialog() {
        AppUiManager
                .getInstance()
                .showProgressDialog(getContext(), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog aborts the pending join; the null check
                        // covers a cancel that happens before onCreate has built the presenter.
                        if (joinGroupPresenter != null)
                            joinGroupPresenter.cancelMainRequest();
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

    /**
     * The host is finished after the dismiss, and the cast requires the constructor's context to
     * be an Activity; the new screen is then started with the dialog's own context.
     */
    @Override
    public void onJoinGroupSuccess() {
        dismiss();
        ((Activity) context).finish();
        AppUiManager.getInstance().startGroupsMessagesDetailsActivity(getContext(), groupInfo);
    }
}
