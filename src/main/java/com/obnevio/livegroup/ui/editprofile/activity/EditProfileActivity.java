/*
 * Edit-profile screen that fills its fields from the signed-in Firebase user, lets the user crop a
 * new photo and passes the form to the edit-profile presenter. The crop result sets
 * profileImgPath, which stays empty unless a crop succeeds. The save button sends that path
 * together with the name, email and new password to the presenter, and the presenter's
 * onEditSuccess call closes the screen.
 */
package com.obnevio.livegroup.ui.editprofile.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.activity.BaseActivity;
import com.obnevio.livegroup.ui.editprofile.ivp.EditProfile;
import com.obnevio.livegroup.ui.editprofile.presenter.EditProfilePresenter;
import com.obnevio.livegroup.utils.AppUiManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener, EditProfile.View{

    private CircleImageView profileImage;
    private ImageView imgChangePhoto;
    private AppCompatEditText edUserProfileName;
    private AppCompatEditText edUserProfileEmail;
    private AppCompatEditText edUserProfileNewPassword;

    /**
     * Local file path of the cropped photo; the empty string means no new photo was chosen.
     */
    private String profileImgPath = "";


    private EditProfile.Presenter editProfilePresenter;

    @Override
    protected int getChildId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void initChild(View container) {
        showHideSearchBtn(false);
        changeToolBarTitle(getString(R.string.title_edit_profile));

        // Null when nobody is signed in; the fields then stay empty and no photo is loaded.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        profileImage = findViewById(R.id.profile_image);
        imgChangePhoto = findViewById(R.id.imgChangePhoto);
        imgChangePhoto.setOnClickListener(this);
        edUserProfileName = findViewById(R.id.edUserProfileName);
        edUserProfileEmail = findViewById(R.id.edUserProfileEmail);
        edUserProfileNewPassword = findViewById(R.id.edUserProfileNewPassword);

        if (firebaseUser != null) {
            // Null for users without a photo, in which case Glide is not called.
            Uri firebaseUserPhoto = firebaseUser.getPhotoUrl();
            if(firebaseUserPhoto != null){
                String imgPath = firebaseUser.getPhotoUrl().toString();
                if(!TextUtils.isEmpty(imgPath)){
                    // The placeholder shows while Glide loads the remote photo into the circular
                    // view.
                    Glide.with(this).load(imgPath)
                            .apply(new RequestOptions().placeholder(R.drawable.test_user))
                            .into(profileImage);
                }
            }
            edUserProfileName.setText(firebaseUser.getDisplayName());
            edUserProfileEmail.setText(firebaseUser.getEmail());
        }

        AppCompatButton btnSaveChanges = findViewById(R.id.btnSaveChanges);
        btnSaveChanges.setOnClickListener(this);

        editProfilePresenter = new EditProfilePresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Sends the raw, untrimmed field text; any checking happens in the presenter.
        if(v.getId() == R.id.btnSaveChanges) {

            editProfilePresenter.editUserProfileInfo(profileImgPath,
                    edUserProfileName.getText().toString(),
                    edUserProfileEmail.getText().toString(),
                    edUserProfileNewPassword.getText().toString());

        } else if(v == imgChangePhoto) {
            // The cropped image is handled in onActivityResult.
            AppUiManager.getInstance().startCropActivity(this, 1, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // getPath keeps only the file path of the cropped image's Uri, and this path is
                // what the presenter later receives; the preview shows the same Uri.
                profileImgPath = resultUri.getPath();
                profileImage.setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                showError(error.getMessage());
            }
        }

    }

    @Override
    public void onEditSuccess() {
        // Closes the screen once the presenter reports a successful edit.
        finish();
    }
}
