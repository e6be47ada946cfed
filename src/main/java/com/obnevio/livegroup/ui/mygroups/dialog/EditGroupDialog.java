/*
 * Edits an existing group by reusing the create-group layout, prefilled from a GroupInfo, and
 * serves as the view of an EditGroup presenter. The chosen image path and the public or private
 * type are kept in fields, updated by the crop result and the type switch. The edit button passes
 * them with the typed texts to the presenter. The crop screen starts from this dialog, but its
 * result reaches onActivityResult only if the host activity forwards it. On success the dialog
 * closes and asks the hosting MyGroupsActivity to reload its groups.
 */
package com.obnevio.livegroup.ui.mygroups.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.creategroup.enums.GroupType;
import com.obnevio.livegroup.ui.creategroup.listner.OnDialogActivityResult;
import com.obnevio.livegroup.ui.mygroups.activity.MyGroupsActivity;
import com.obnevio.livegroup.ui.mygroups.ivp.EditGroup;
import com.obnevio.livegroup.ui.mygroups.presenter.EditGroupPresenter;
import com.obnevio.livegroup.utils.AppUiManager;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditGroupDialog extends Dialog implements EditGroup.View, OnDialogActivityResult, View.OnClickListener {

    private Context context;
    private EditGroup.Presenter editGroupPresenter;
    private CircleImageView group_image;
    private ImageView imgChangePhoto;
    private AppCompatEditText etGroupName, etGroupDescription, etGroupPassword;
    private Switch swtGroupType;
    /**
     * Stays empty until a crop succeeds, so an edit without a new photo sends an empty image path
     * to the presenter.
     */
    private String groupImgPath = "";
    private String groupType = GroupType.PUBLIC.toString();
    private GroupInfo groupInfo;

    public EditGroupDialog(@NonNull Context context, GroupInfo groupInfo) {
        super(context);
        this.context = context;
        this.groupInfo = groupInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_group);

        if (getWindow() != null) {
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        group_image = findViewById(R.id.group_image);
        imgChangePhoto = findViewById(R.id.imgChangePhoto);
        imgChangePhoto.setOnClickListener(this);
        etGroupName = findViewById(R.id.etGroupName);
        etGroupDescription = findViewById(R.id.etGroupDescription);
        etGroupPassword = findViewById(R.id.etGroupPassword);

        swtGroupType = findViewById(R.id.swtGroupType);
        // Registered before fillData runs, so when fillData checks the switch for a private group
        // this listener fires, showing the password field and setting groupType.
        swtGroupType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etGroupPassword.setVisibility(View.VISIBLE);
                    groupType = GroupType.PREIVATE.toString();
                } else {
                    etGroupPassword.setVisibility(View.GONE);
                    groupType = GroupType.PUBLIC.toString();
                }
            }
        });

        Button btnCreateGroup = findViewById(R.id.btnCreateGroup);
        btnCreateGroup.setOnClickListener(this);
        // The shared layout's create button is only relabelled; its id is still btnCreateGroup,
        // which is what onClick matches.
        btnCreateGroup.setText("Edit Group");

        editGroupPresenter = new EditGroupPresenter(this);

        fillData();

    }

    private void fillData() {

        if (groupInfo != null) {
            if (groupInfo.getGroup_image() != null) {
                Glide.with(context)
                        .load(groupInfo.getGroup_image())
                        .apply(new RequestOptions().placeholder(R.drawable.test_user))
                        .into(group_image);
            }

            // The password field is never filled here, so it holds only what the user types.
            etGroupName.setText(groupInfo.getGroup_name());
            etGroupDescription.setText(groupInfo.getDesciption());

            // Only a private type checks the switch; any other value leaves the switch and
            // groupType as they were.
            if (groupInfo.getGroup_type().equals(GroupType.PREIVATE.toString())){
                swtGroupType.setChecked(true);
            }

        }

    }

    @Override
    public void onClick(View v) {

        if (v == imgChangePhoto) {
            // The context is cast to Activity, so this dialog must be created with an Activity
            // context for the crop screen to launch.
            AppUiManager.getInstance().startCropActivity((Activity) context, 1, 1);
        } else if (v.getId() == R.id.btnCreateGroup) {
            // Sends the field values as they stand: groupImgPath is empty unless a crop succeeded,
            // and the password is whatever the field holds, even when the switch is off.
            editGroupPresenter.editGroup(groupInfo.getGroup_id(), groupImgPath, etGroupName.getText().toString(), etGroupDescription.getText().toString(), groupType, etGroupPassword.getText().toString());
        }

    }

    // Receives the cropped group image forwarded from the hosting activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop activity's result is handled; other results are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // On RESULT_OK the cropped file's path is kept for the next edit request and shown in
            // the preview. On the crop error code its message is shown as a toast. Any other
            // result code, such as a cancel, leaves the previous image choice unchanged.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                groupImgPath = resultUri.getPath();
                group_image.setImageURI(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                showError(error.getMessage());
            }
        }

    }

    @Override
    public void showProgressDialog() {

        AppUiManager.getInstance().showProgressDialog(context, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (editGroupPresenter != null) {
                    editGroupPresenter.cancelMainRequest();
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
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getViewContext() {
        return context;
    }

    @Override
    public void onEditSuccess() {

        // showError only shows a toast, so it also reports the success message.
        showError("Group Edited Successfully");
        // After closing, the context is cast to MyGroupsActivity and sendMainRequest(0) is called,
        // so this dialog must be opened from that activity or the cast throws.
        dismiss();
        ((MyGroupsActivity)context).sendMainRequest(0);

    }
}
