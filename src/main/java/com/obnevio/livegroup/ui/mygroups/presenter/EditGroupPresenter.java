/*
 * Validates the edit form for a group, can upload a new group image to Firebase Storage, and then
 * sends the updated group as JSON to the server. editGroup checks the fields and fills a
 * GroupInfo. When an image path is given, the upload runs first and its success handler calls
 * editRequest with the image URL set; otherwise editRequest runs at once. The progress dialog is
 * shown once before either path and hidden in each terminal callback, and only the server call is
 * kept in a field for cancelMainRequest.
 */
package com.obnevio.livegroup.ui.mygroups.presenter;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.creategroup.enums.GroupType;
import com.obnevio.livegroup.ui.mygroups.ivp.EditGroup;
import com.obnevio.livegroup.ui.mygroups.request.EditGroupRequest;
import com.obnevio.livegroup.ui.mygroups.response.EditGroupResponse;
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

public class EditGroupPresenter implements EditGroup.Presenter {

    private EditGroup.View editGroupView;
    private Call<EditGroupResponse> editGroupResponseCall;


    public EditGroupPresenter(EditGroup.View editGroup) {
        this.editGroupView = editGroup;
    }


    @Override
    public void editGroup(String groupId, final String imgPath, String groupName, String groupDesc, String groupType, String groupPass) {
        // A blank name or description, after trimming, stops the edit; a password is required only
        // when the type string equals GroupType.PREIVATE, so a private group with groupPass "  "
        // is rejected.
        if (groupName.trim().length() <= 0 || groupDesc.trim().length() <= 0) {
            editGroupView.showError(editGroupView.getViewContext().getString(R.string.error_enter_all_fields));

        } else if (groupType.equals(GroupType.PREIVATE.toString()) && groupPass.trim().length() <= 0) {
            editGroupView.showError(editGroupView.getViewContext().getString(R.string.error_enter_group_pass));

        } else {
            final GroupInfo groupInfo = new GroupInfo();
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            groupInfo.setGroup_id(groupId);
            groupInfo.setCreated_uid(user.getUid());
            // The name is stored lowercased, so "My Team" is sent as "my team"; the description is
            // kept as typed.
            groupInfo.setGroup_name(groupName.toLowerCase());
            groupInfo.setDesciption(groupDesc);
            groupInfo.setGroup_type(groupType);
            // The password is set only when it is non-blank, so a non-private group edited with an
            // empty password field leaves password unset on the GroupInfo.
            if (groupPass.trim().length() > 0) {
                groupInfo.setPassword(groupPass);
            }

            editGroupView.showProgressDialog();
            // An empty or whitespace-only path means there is no new image, and group_image is
            // then left unset.
            if (imgPath.trim().length() > 0) {
                //----Upload Image to storage
                uploadPhotoToStorage(imgPath, groupInfo, user);

            } else {
                //----Upload DataToServer
                editRequest(groupInfo);
            }
        }
    }

    private void uploadPhotoToStorage(String imgPath, final GroupInfo groupInfo, FirebaseUser user) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        Uri file = Uri.fromFile(new File(imgPath));
        // Objects are keyed by user id and file name: "/sdcard/pics/a.jpg" from user U goes to
        // group_img/U/a.jpg, so two images with the same name from one user share a path.
        StorageReference riversRef = storageRef.child("group_img/" + user.getUid() + "/" + file.getLastPathSegment());
        UploadTask uploadTask = riversRef.putFile(file);

// Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                editGroupView.showError(exception.getMessage());
                editGroupView.hideProgressDialog();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The group is sent only after the upload succeeds, and it carries the download
                // URL of the stored file.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                groupInfo.setGroup_image(downloadUrl.toString());
                editRequest(groupInfo);
            }
        });
    }

    private void editRequest(GroupInfo groupInfo) {
        Gson gson = new Gson();
        // The whole GroupInfo is serialized with Gson and passed to the service as a single JSON
        // string.
        String requestParams = gson.toJson(groupInfo);

        EditGroupRequest editGroupRequest = ApiClient.getClient().create(EditGroupRequest.class);
        editGroupResponseCall = editGroupRequest.editGroup(requestParams);
        editGroupResponseCall.enqueue(new Callback<EditGroupResponse>() {
            @Override
            public void onResponse(Call<EditGroupResponse> call, Response<EditGroupResponse> response) {
                editGroupView.hideProgressDialog();
                if (response.body() != null && response.body().getCode() == 200) {

                    editGroupView.onEditSuccess();

                } else {
                    // Any non-200 body code or missing body shows the same fixed message; the
                    // server's own message is not used here.
                    editGroupView.showError(editGroupView.getViewContext().getString(R.string.error_edit_group_failed));
                }
            }

            @Override
            public void onFailure(Call<EditGroupResponse> call, Throwable t) {
                editGroupView.hideProgressDialog();
                editGroupView.showError(t.getMessage());
            }
        });
    }


    @Override
    public void sendMainRequest() {

    }

    @Override
    public void cancelMainRequest() {
        if (editGroupResponseCall != null && !editGroupResponseCall.isCanceled()) {
            editGroupResponseCall.cancel();
        }
    }

}
