/*
 * Shows the create-group form as a full-width dialog and passes the filled form to a
 * CreateGroupPresenter made in onCreate. Tapping the photo starts the crop screen through the
 * hosting fragment, which must forward its onActivityResult here so the cropped path is kept and
 * previewed. The switch toggles between public and private and shows the password field only for
 * private. The presenter answers through the CreateGroup.View methods: a cancellable progress
 * dialog, toast errors, and on success a toast and dismissal.
 */
package com.obnevio.livegroup.ui.creategroup.dialog;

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

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.fragment.BaseFragment;
import com.obnevio.livegroup.ui.creategroup.enums.GroupType;
import com.obnevio.livegroup.ui.creategroup.ivp.CreateGroup;
import com.obnevio.livegroup.ui.creategroup.listner.OnDialogActivityResult;
import com.obnevio.livegroup.ui.creategroup.presenter.CreateGroupPresenter;
import com.obnevio.livegroup.utils.AppUiManager;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The create-group form. The group image is cropped through the hosting fragment, which hands the
 * result back through onActivityResult.
 */
public class CreateGroupDialog extends Dialog implements CreateGroup.View, OnDialogActivityResult, View.OnClickListener {

    /**
     * The context given at construction; toasts, the progress dialog and getViewContext all use
     * it.
     */
    private Context context;
    private BaseFragment baseFragment;
    private CreateGroup.Presenter createGroupPresenter;
    private CircleImageView group_image;
    private ImageView imgChangePhoto;
    private AppCompatEditText etGroupName, etGroupDescription, etGroupPassword;
    /**
     * Stays empty until a crop succeeds, so a group created without choosing a photo sends an
     * empty path.
     */
    private String groupImgPath = "";
    /**
     * Starts as public, which is the value sent if the switch is never toggled.
     */
    private String groupType = GroupType.PUBLIC.toString();

    public CreateGroupDialog(@NonNull Context context, BaseFragment baseFragment) {
        super(context);
        this.context = context;
        this.baseFragment = baseFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_group);

        if (getWindow() != null) {
            // Stretches the dialog to the screen width and lets the window resize when the
            // keyboard opens, so the lower fields and the button stay reachable.
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        group_image = findViewById(R.id.group_image);
        imgChangePhoto = findViewById(R.id.imgChangePhoto);
        imgChangePhoto.setOnClickListener(this);
        etGroupName = findViewById(R.id.etGroupName);
        etGroupDescription = findViewById(R.id.etGroupDescription);
        etGroupPassword = findViewById(R.id.etGroupPassword);

        Switch swtGroupType = findViewById(R.id.swtGroupType);
        swtGroupType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etGroupPassword.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // The enum's toString is the group type that is sent.
                groupType = (isChecked ? GroupType.PREIVATE : GroupType.PUBLIC).toString();
            }
        });

        Button btnCreateGroup = findViewById(R.id.btnCreateGroup);
        btnCreateGroup.setOnClickListener(this);

        createGroupPresenter = new CreateGroupPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // The photo button is matched by reference and the create button by id; onCreate registers
        // both as click targets.
        if (v == imgChangePhoto) {
            AppUiManager.getInstance().startCropActivity(context, baseFragment, 1, 1);
        } else if (v.getId() == R.id.btnCreateGroup) {
            // The fields go as typed, with no checks here, and the password text is passed
            // whatever the group type.
            createGroupPresenter.createGroup(groupImgPath, etGroupName.getText().toString(),
                    etGroupDescription.getText().toString(), groupType, etGroupPassword.getText().toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a successful crop is ignored, so the previous image and path stay.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            // Keeps the local file path of the cropped image for the create request and shows the
            // same URI as the preview.
            groupImgPath = resultUri.getPath();
            group_image.setImageURI(resultUri);
        }
    }

    @Override
    public void showProgressDialog() {
        AppUiManager.getInstance().showProgressDialog(context, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the progress dialog cancels the create request.
                createGroupPresenter.cancelMainRequest();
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
    public void onCreationSuccess() {
        // The success notice reuses the error toast.
        showError("Group Created Successfully");
        dismiss();
    }
}
