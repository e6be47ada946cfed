/*
 * Shows the signed-in user's profile, filled from FirebaseAuth's current user, and routes each tap
 * to an AppUiManager screen or dialog. The host's action bar is hidden in initChildViews and shown
 * again in onDestroy. A return from the edit-profile screen rebuilds the fragment. Any other
 * activity result is forwarded to the listener that the create-group dialog returned, and that
 * listener is cleared in onDestroy.
 */
package com.obnevio.livegroup.ui.home.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.fragment.BaseFragment;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.listner.OnControlToolbar;
import com.obnevio.livegroup.ui.creategroup.listner.OnDialogActivityResult;
import com.obnevio.livegroup.ui.home.view.ViewProfileRowInfo;
import com.obnevio.livegroup.utils.AppUiManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Marks the edit-profile result so onActivityResult can tell it apart from results forwarded
     * to the create-group dialog.
     */
    private final int REQUEST_CODE_EDIT = 44;
    /**
     * Set only when the create-group dialog is opened. Until then it is null, and results other
     * than the edit-profile code are ignored.
     */
    private OnDialogActivityResult onDialogActivityResult;

    public ProfileFragment() {

    }

    @Override
    protected int getChildLayout() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void initChildViews(View view) {
        // The host activity must implement OnControlToolbar, or this cast throws.
        OnControlToolbar onControlToolbar = (OnControlToolbar) getActivity();
        onControlToolbar.hideActionBar();

        // With no signed-in user this is null, and the image, name and email stay at their layout
        // defaults.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        Button btnEditProfile = view.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(this);

        ImageView imgLogout = view.findViewById(R.id.imgLogout);
        imgLogout.setOnClickListener(this);

        CircleImageView profileImage = view.findViewById(R.id.profile_image);
        TextView tvUserProfileName = view.findViewById(R.id.tvUserProfileName);
        ViewProfileRowInfo vpriUserEmail = view.findViewById(R.id.vpriUserEmail);

        if (firebaseUser != null){
            if (firebaseUser.getPhotoUrl() != null){
                String imagePath = firebaseUser.getPhotoUrl().toString();
                if (!TextUtils.isEmpty(imagePath)){
                    // The placeholder image shows while Glide loads and is kept if the load fails.
                    Glide.with(ProfileFragment.this).load(imagePath).apply(new RequestOptions().placeholder(R.drawable.test_user)).into(profileImage);
                }
            }

            // Display name is lower-cased for display; a user without one shows no name.
            if (firebaseUser.getDisplayName() != null)
                tvUserProfileName.setText(firebaseUser.getDisplayName().toLowerCase());
            // Sets the email row whenever a user is signed in.
            vpriUserEmail.setTvRowValue(firebaseUser.getEmail());
        }

        ViewProfileRowInfo vpriPassword = view.findViewById(R.id.vpriPassword);
        vpriPassword.setOnClickListener(this);

        ViewProfileRowInfo vpriCreateGroup = view.findViewById(R.id.vpriCreateGroup);
        vpriCreateGroup.setOnClickListener(this);

        ViewProfileRowInfo vpriShowMyGroups = view.findViewById(R.id.vpriShowMyGroups);
        vpriShowMyGroups.setOnClickListener(this);
    }

    @Override
    protected AppIVP.Presenter getChildPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restores the action bar hidden in initChildViews.
        OnControlToolbar onControlToolbar = (OnControlToolbar) getActivity();
        onControlToolbar.showActionBar();

        // Drops the dialog listener so later results are not forwarded to it.
        onDialogActivityResult =  null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgLogout)
            AppUiManager.getInstance().openLogoutDialog(getActivity());
        else if (view.getId() == R.id.vpriCreateGroup)
            onDialogActivityResult =  AppUiManager.getInstance().openCreateGroupDialog(getActivity(),this);
        else if (view.getId() == R.id.vpriShowMyGroups)
            AppUiManager.getInstance().startMyGroupsActivity(getActivity());
        else if (view.getId() == R.id.btnEditProfile)
            AppUiManager.getInstance().startEditProfileActivity(getActivity(),this,REQUEST_CODE_EDIT);
        else
            if (view.getId() == R.id.vpriPassword)
            AppUiManager.getInstance().openEditPasswordDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit-profile results rebuild the fragment whatever the result code. Results with any
        // other request code go to the dialog listener when one exists.
        if (requestCode == REQUEST_CODE_EDIT)
            reloadFragment();
        else if (onDialogActivityResult != null)
            onDialogActivityResult.onActivityResult(requestCode,resultCode,data);
    }

    private void reloadFragment(){
        // Detaching and re-attaching in one transaction tears down and recreates this fragment's
        // view without replacing the fragment instance.
        getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }
}
