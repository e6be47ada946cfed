/*
 * Validates the create-group form, optionally uploads the group image to Firebase Storage, then
 * posts the group as one JSON string through Retrofit. createGroup checks the input and shows the
 * progress dialog. When an image path is given, uploadPhotoToStorage runs first and chains into
 * createRequest once the download URL is known; otherwise createRequest runs directly. Upload
 * failure and both Retrofit callbacks hide the progress dialog. The pending Retrofit call is kept
 * in a field so cancelMainRequest can cancel it.
 */
package com.obnevio.livegroup.ui.creategroup.presenter;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.creategroup.enums.GroupType;
import com.obnevio.livegroup.ui.creategroup.ivp.CreateGroup;
import com.obnevio.livegroup.ui.creategroup.request.CreateGroupRequest;
import com.obnevio.livegroup.ui.creategroup.response.CreateGroupResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateGroupPresenter implements CreateGroup.Presenter {

    private CreateGroup.View createGroupView;
    /**
     * Holds only the most recently enqueued call and is null until createRequest runs, which is
     * why cancelMainRequest checks it; the storage upload is not tracked here.
     */
    private Call<CreateGroupResponse> createGroupResponseCall;

    public CreateGroupPresenter(CreateGroup.View createGroupView) {
        this.createGroupView = createGroupView;
    }

    @Override
    public void createGroup(String imgPath, String groupName, String groupDesc, String groupType, String groupPass) {

        // Name and description must be non-blank after trimming, so whitespace-only input such as
        // "   " gives the all-fields error.
        if(groupName.trim().length() > 0 && groupDesc.trim().length() > 0) {

            // A password is required only when groupType equals the PREIVATE constant's string
            // "private"; a public group passes with an empty password.
            if (groupType.equals(GroupType.PREIVATE.toString()) && groupPass.trim().length() <= 0) {
                createGroupView.showError(createGroupView.getViewContext().getString(R.string.error_enter_group_pass));
            } else {

                GroupInfo groupInfo = new GroupInfo();
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Requires a signed-in user; the uid becomes the creator id and, when an image is
                // given, part of its storage path.
                groupInfo.setCreated_uid(user.getUid());
                groupInfo.setGroup_name(groupName);
                groupInfo.setDesciption(groupDesc);
                groupInfo.setGroup_type(groupType);
                // Blank passwords are left unset on the request object.
                if (groupPass.trim().length() > 0)
                    groupInfo.setPassword(groupPass);

                // Shown before either branch; the upload or request callbacks hide it.
                createGroupView.showProgressDialog();

                // A blank imgPath skips the upload and submits right away without a group image.
                if (imgPath.trim().length() > 0) {
                    uploadPhotoToStorage(imgPath, groupInfo, user);
                } else {
                    createRequest(groupInfo);
                }

            }

        } else {
            createGroupView.showError(createGroupView.getViewContext().getString(R.string.error_enter_all_fields));
        }

    }

    private void uploadPhotoToStorage(String imgPath, GroupInfo groupInfo, FirebaseUser user) {

        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReference();

        Uri file = Uri.fromFile(new File(imgPath));
        StorageReference riversRef = storageRef.child("group_img/"+user.getUid()+"/"+file.getLastPathSegment());

        UploadTask uploadTask = riversRef.putFile(file);

        // Failure shows the exception message and hides the progress dialog; success continues
        // into createRequest, which hides it later.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                createGroupView.showError(exception.getMessage());
                createGroupView.hideProgressDialog();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // The download URL, not the local path, is stored as the group image sent to the
                // backend.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                groupInfo.setGroup_image(downloadUrl.toString());

                createRequest(groupInfo);
            }
        });

    }

    private void createRequest(GroupInfo groupInfo) {

        Gson gson = new Gson();
        // The whole GroupInfo is serialised into one JSON string and sent as the single form field
        // named data.
        String requestParams = gson.toJson(groupInfo);
        CreateGroupRequest createGroupRequest = ApiClient.getClient().create(CreateGroupRequest.class);
        // Kept in the field so cancelMainRequest can reach it.
        createGroupResponseCall = createGroupRequest.createGroup(requestParams);
        createGroupResponseCall.enqueue(new Callback<CreateGroupResponse>() {
            @Override
            public void onResponse(Call<CreateGroupResponse> call, Response<CreateGroupResponse> response) {
                createGroupView.hideProgressDialog();
                // Success needs both a parsed body and a code of 200 inside it; an empty body or
                // any other code shows the generic creation-failed message.
                if(response.body() != null && response.body().getCode() == 200) {
                    createGroupView.onCreationSuccess();
                } else {
                    createGroupView.showError(createGroupView.getViewContext().getString(R.string.error_create_group_failed));
                }
            }

            @Override
            public void onFailure(Call<CreateGroupResponse> call, Throwable t) {
                createGroupView.hideProgressDialog();
                createGroupView.showError(t.getMessage());
            }
        });

    }

    /**
     * Does nothing; the request is started from createGroup.
     */
    @Override
    public void sendMainRequest() {

    }

    @Override
    public void cancelMainRequest() {
        // Skips the cancel when no request has been made yet or the call was already cancelled.
        if(createGroupResponseCall != null && !createGroupResponseCall.isCanceled()) {
            createGroupResponseCall.cancel();
        }
    }

}
