/*
 * Loads the user's groups page by page and feeds them to the view. The offset picks the case: zero
 * or less is a first load, which shows a progress dialog, replaces the list and reports errors,
 * while a positive offset only updates the list and stays silent on failure. The latest call is
 * kept so cancelMainRequest can cancel it.
 */
package com.obnevio.livegroup.ui.home.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.home.ivp.Groups;
import com.obnevio.livegroup.ui.home.request.GroupsRequest;
import com.obnevio.livegroup.ui.home.response.GroupsResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupsPresenter implements Groups.Presenter {
    private Groups.View groupsView;
    private Call<GroupsResponse> groupsResponseCall;

    public GroupsPresenter(Groups.View groupsView) {
        this.groupsView = groupsView;
    }

    @Override
    public void getGroupsData(int offset) {
        groupsView.hideErrorMsg();
        if (offset <= 0)
            groupsView.showProgressDialog();
        GroupsRequest groupsRequest = ApiClient.getClient().create(GroupsRequest.class);
        // The offset goes out as a string query value; getCurrentUser() returns null when nobody
        // is signed in, so a signed-in user is required before calling.
        groupsResponseCall = groupsRequest.getGroups(String.valueOf(offset), FirebaseAuth.getInstance().getCurrentUser().getUid());
        groupsResponseCall.enqueue(new Callback<GroupsResponse>() {
            @Override
            public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> response) {
                groupsView.hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getCode() == 200) {
                        // For example offset 0 leads to setGroupsData, while offset 20 leads to
                        // updateGroupsData with that response.
                        if (offset <= 0)
                            groupsView.setGroupsData(response.body());
                        else
                            groupsView.updateGroupsData(response.body());
                    } else if (response.body() != null && offset <= 0) {
                        groupsView.showError(response.body().getMessage());
                    } else if (offset <= 0) {
                        groupsView.showError(groupsView.getViewContext().getString(R.string.error_internet_connection));
                    }
                } else if (offset <= 0) {
                    groupsView.showError(groupsView.getViewContext().getString(R.string.error_problem_connection));
                }
            }

            @Override
            public void onFailure(Call<GroupsResponse> call, Throwable t) {
                // A cancelled call reports no error, so cancelMainRequest stays quiet; for later
                // pages no dialog was shown, so none is hidden.
                if (!call.isCanceled() && offset <= 0) {
                    groupsView.hideProgressDialog();
                    groupsView.showError(t.getMessage());
                }
            }
        });
    }


    @Override
    public void sendMainRequest() {
        // Reloading always restarts at offset 0 by way of the view.
        groupsView.sendMainRequest(0);
    }


    @Override
    public void cancelMainRequest() {
        if (groupsResponseCall != null && !groupsResponseCall.isCanceled()) {
            groupsResponseCall.cancel();
        }
    }
}
