/*
 * Checks a profile edit and sends only the changed parts to Firebase Auth, first uploading a new
 * photo to Firebase Storage so that its download URL can become the profile photo. Each update
 * sets its own in-flight flag before it starts and clears it in its completion callback, then
 * calls onEditComplete, which uses the flags and isEditFailed to tell when the last request has
 * ended. showProgress shows the progress dialog once, and it is hidden when the last request ends.
 * If every request succeeded, the users node in the database is synced from the Auth user and the
 * view is told. With a new photo, the password change is chained after a successful upload.
 */
package com.obnevio.livegroup.ui.editprofile.presenter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.ui.editprofile.ivp.EditProfile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class EditProfilePresenter implements EditProfile.Presenter {
    /**
     * One flag per kind of request, each true from just before its request starts until its
     * callback runs; isRequestsComplete reads all four.
     */
    private boolean isPhotoReq, isNameReq, isEmailReq, isPasswordReq;
    /**
     * Stops showProgress from showing a second dialog while one is up; it is cleared wherever the
     * dialog is hidden.
     */
    private boolean isProgressShown;
    /** Set by a request that fails while others are still in flight, so the edit ends as failed. */
    private boolean isEditFailed;
    private EditProfile.View iView;

    public EditProfilePresenter(EditProfile.View iView) {
        this.iView = iView;
    }

    @Override
    public void editUserProfileInfo(String userImg, String userName, String userEmail, String userPassword) {
        if (userName.trim().length() <= 0) {
            iView.showError(iView.getViewContext().getString(R.string.error_auth_enter_name));
        } else if (TextUtils.isEmpty(userEmail) || !Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            iView.showError(iView.getViewContext().getString(R.string.error_auth_enter_valid_email));
        } else if (userPassword.trim().length() > 0 && userPassword.trim().length() < 6) {
            iView.showError(iView.getViewContext().getString(R.string.error_auth_enter_password));
        } else {
            // Lowercased before the comparison, so "Ana" against a stored display name "ana"
            // starts no name request.
            userName = userName.toLowerCase();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                if (user.getDisplayName() == null || !user.getDisplayName().equals(userName))
                    updateUserName(userName, user);
                if (user.getEmail() == null || !user.getEmail().equals(userEmail))
                    updateUserEmail(userEmail, user);
                // With a new image, the password change waits for the upload to succeed; without
                // one it starts at once.
                if (userImg.trim().length() > 0) {
                    uploadPhotoToStorage(userImg, userPassword, user);
                } else if (userPassword.trim().length() >= 6)
                    updateUserPassword(userPassword, user);
            }
        }
    }

    /**
     * isPhotoReq stays true from the start of the upload until this callback, so the upload and
     * the profile change count as one photo request.
     */
    private void updateUserPhoto(String imgPath, FirebaseUser user) {
        UserProfileChangeRequest.Builder profileUpdatesBuilder = new UserProfileChangeRequest.Builder();
        profileUpdatesBuilder.setPhotoUri(Uri.parse(imgPath));
        user.updateProfile(profileUpdatesBuilder.build())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        isPhotoReq = false;
                        onEditComplete(task);
                    }
                });
    }

    /**
     * Always writes to the same per-user path, so each upload takes the place of the previous
     * profile image in Storage.
     */
    private void uploadPhotoToStorage(String imgPath, final String userPassword, final FirebaseUser user) {
        showProgress();
        isPhotoReq = true;
        // Create a storage reference from our app
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        Uri file = Uri.fromFile(new File(imgPath));
        StorageReference riversRef = storageRef.child("profile_image/" + user.getUid() + "/profile.jpg");
        UploadTask uploadTask = riversRef.putFile(file);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // The upload is over, so the next edit starts afresh; a request still in flight
                // ends this edit as failed.
                isPhotoReq = false;
                isProgressShown = false;
                // A failed upload while the name update is still pending sets isEditFailed, so the
                // later successful name callback only hides the dialog and does not report
                // success; with nothing pending it resets to false.
                isEditFailed = !isRequestsComplete();
                iView.showError(exception.getMessage());
                iView.hideProgressDialog();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The password request starts alongside the photo profile change, so both flags
                // can be true at once.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                updateUserPhoto(downloadUrl.toString(), user);
                if (userPassword.trim().length() >= 6)
                    updateUserPassword(userPassword, user);
            }
        });
    }

    private void updateUserName(String userName, FirebaseUser user) {
        showProgress();
        userName = userName.toLowerCase();
        isNameReq = true;
        UserProfileChangeRequest.Builder profileUpdatesBuilder = new UserProfileChangeRequest.Builder();
        profileUpdatesBuilder.setDisplayName(userName);
        user.updateProfile(profileUpdatesBuilder.build())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        isNameReq = false;
                        onEditComplete(task);
                    }
                });
    }

    private void updateUserEmail(String userEmail, FirebaseUser user) {
        showProgress();
        isEmailReq = true;
        user.updateEmail(userEmail)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        isEmailReq = false;
                        onEditComplete(task);
                    }
                });
    }

    private void updateUserPassword(String userPassword, FirebaseUser user) {
        showProgress();
        isPasswordReq = true;
        user.updatePassword(userPassword)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        isPasswordReq = false;
                        onEditComplete(task);
                    }
                });
    }

    /**
     * True only when none of the four requests is in flight.
     */
    private boolean isRequestsComplete() {
        return !isPhotoReq && !isNameReq && !isEmailReq && !isPasswordReq;
    }

    /**
     * Only the last request to finish hides the dialog and, if every request succeeded, syncs the
     * database and tells the view; an earlier failure only shows its error.
     */
    private void onEditComplete(Task<Void> task) {
        // A failure sticks until the last request ends, so a later success cannot report the whole
        // edit as done.
        if (!task.isSuccessful())
            isEditFailed = true;
        // Example: name and email are both sent and the email fails first, so the third branch
        // shows its error; the name then succeeds, and the fourth branch hides the dialog and
        // resets isEditFailed.
        if (!isEditFailed && isRequestsComplete()) {
            iView.showError(iView.getViewContext().getString(R.string.msg_profile_updated_success));
            iView.hideProgressDialog();
            isProgressShown = false;
            updateOurDB();
            iView.onEditSuccess();
        } else if (!task.isSuccessful() && isRequestsComplete()) {
            iView.showError(task.getException().getMessage());
            iView.hideProgressDialog();
            isProgressShown = false;
            isEditFailed = false;
        } else if (!task.isSuccessful()) {
            iView.showError(task.getException().getMessage());
        } else if (isRequestsComplete()) {
            // An earlier request failed and has shown its error.
            iView.hideProgressDialog();
            isProgressShown = false;
            isEditFailed = false;
        }
    }

    /**
     * Copies the Auth user's lowercased display name, email and photo URL, if any, into
     * users/<uid>; updateChildren writes only the keys in the map and keeps the node's other
     * children.
     */
    private void updateOurDB() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users/");
        UserLiveChatInfo userLiveChatInfo = new UserLiveChatInfo();
        userLiveChatInfo.setUsername(user.getDisplayName().toLowerCase());
        userLiveChatInfo.setEmail(user.getEmail());
        if (user.getPhotoUrl() != null)
            userLiveChatInfo.setProfile_image(user.getPhotoUrl().toString());
        myRef.child(user.getUid()).updateChildren(userLiveChatInfo.toMap());
    }

    /**
     * However many requests start, the dialog is shown at most once per edit.
     */
    private void showProgress() {
        if (!isProgressShown) {
            isProgressShown = true;
            iView.showProgressDialog();
        }
    }
}
