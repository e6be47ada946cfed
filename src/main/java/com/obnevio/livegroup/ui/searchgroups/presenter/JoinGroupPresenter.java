/*
 * Validates a join attempt for a group, sends it to the server and reports the outcome to the
 * view. For a private group, joinGroup rejects a blank password before any network work. It then
 * copies the password and the signed-in Firebase user id into the GroupInfo and hands that object
 * to joinRequest. joinRequest serializes the object to JSON with Gson and posts it through
 * Retrofit. The pending call is kept in a field so that cancelMainRequest can cancel it.
 */
package com.obnevio.livegroup.ui.searchgroups.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.creategroup.enums.GroupType;
import com.obnevio.livegroup.ui.searchgroups.ivp.JoinGroup;
import com.obnevio.livegroup.ui.searchgroups.request.JoinGroupsRequest;
import com.obnevio.livegroup.ui.searchgroups.response.JoinGroupResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinGroupPresenter implements JoinGroup.Presenter {
    private JoinGroup.View joinGroupView;
    /**
     * Holds the latest join call; each joinRequest replaces it, so cancelMainRequest reaches only
     * the most recent request.
     */
    private Call<JoinGroupResponse> joinGroupResponseCall;

    public JoinGroupPresenter(JoinGroup.View joinGroupView) {
        this.joinGroupView = joinGroupView;
    }

    @Override
    public void sendMainRequest() {
    }

    @Override
    public void cancelMainRequest() {
        // The null check covers a cancel that arrives before any join was sent.
        if (joinGroupResponseCall != null && !joinGroupResponseCall.isCanceled()) {
            joinGroupResponseCall.cancel();
        }
    }

    @Override
    public void joinGroup(GroupInfo groupInfo, String userInputPass) {

        // A private group needs a non-blank password: "   " trims to length 0 and is refused here.
        // Public groups skip this check and ignore any typed value.
        if (groupInfo.getGroup_type().equals(GroupType.PREIVATE.toString()) && (userInputPass == null || userInputPass.trim().length() <= 0)) {
            joinGroupView.showError("this group is private , you must enter the password");
        } else {
            if (groupInfo.getGroup_type().equals(GroupType.PREIVATE.toString())) {
                // The password is written onto the GroupInfo itself, so it travels inside the JSON
                // and stays on the caller's object afterwards.
                groupInfo.setPassword(userInputPass);
            }
            groupInfo.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
            joinGroupView.showProgressDialog();
            joinRequest(groupInfo);
        }
    }

    private void joinRequest(GroupInfo groupInfo) {
        Gson gson = new Gson();
        // The whole GroupInfo, including the user id and password set above, becomes one JSON
        // string sent as the single form field.
        String requestParams = gson.toJson(groupInfo);
        JoinGroupsRequest joinGroupsRequest = ApiClient.getClient().create(JoinGroupsRequest.class);
        joinGroupResponseCall = joinGroupsRequest.joinGroup(requestParams);
        joinGroupResponseCall.enqueue(new Callback<JoinGroupResponse>() {
            @Override
            public void onResponse(Call<JoinGroupResponse> call, Response<JoinGroupResponse> response) {
                joinGroupView.hideProgressDialog();
                // Success needs both a parsed body and code 200 inside it. A body with any other
                // code shows the server's message. A missing body, which Retrofit gives for
                // non-2xx replies, falls back to the generic failure string.
                if (response.body() != null && response.body().getCode() == 200) {
                    joinGroupView.onJoinGroupSuccess();
                } else if (response.body() != null) {
                    joinGroupView.showError(response.body().getMessage());
                } else {
                    joinGroupView.showError(joinGroupView.getViewContext().getString(R.string.error_join_group_failed));
                }
            }

            @Override
            public void onFailure(Call<JoinGroupResponse> call, Throwable t) {
                joinGroupView.hideProgressDialog();
                // Cancelling also ends in onFailure. The dialog is still hidden, but the error
                // text is skipped, so a cancel is silent.
                if (!call.isCanceled())
                    joinGroupView.showError(t.getMessage());
            }
        });
    }
}
