/*
 * Loads the signed-in user's groups from the server one page at a time and hands each page to the
 * view. An offset of zero or less marks the first page: only then is the progress dialog shown,
 * the result passed to setGroupsData and errors reported. Later offsets go to updateGroupsData,
 * and their errors show nothing. The latest call is stored so that cancelMainRequest can cancel
 * it, and a cancelled call reports nothing.
 */
package com.obnevio.livegroup.ui.mygroups.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.mygroups.ivp.MyGroups;
import com.obnevio.livegroup.ui.mygroups.request.MyGroupsRequest;
import com.obnevio.livegroup.ui.mygroups.response.MyGroupsResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyGroupsPresenter implements MyGroups.Presenter {

    private MyGroups.View groupsView;
    private Call<MyGroupsResponse> groupsResponseCall;

    public MyGroupsPresenter(MyGroups.View groupsView) {
        this.groupsView = groupsView;

    }

    @Override
    public void getGroupsData(final int offset) {
        groupsView.hideErrorMsg();
        if (offset <= 0)
            groupsView.showProgressDialog();
        MyGroupsRequest groupsRequest = ApiClient.getClient().create(MyGroupsRequest.class);
        // The offset is sent as a decimal string alongside the current Firebase uid, so a user
        // must be signed in.
        groupsResponseCall = groupsRequest.getMyGroups(String.valueOf(offset), FirebaseAuth.getInstance().getCurrentUser().getUid());
        groupsResponseCall.enqueue(new Callback<MyGroupsResponse>() {
            @Override
            public void onResponse(Call<MyGroupsResponse> call, Response<MyGroupsResponse> response) {
                // The dialog is hidden on every response, including later pages where it was never
                // shown.
                groupsView.hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getCode() == 200) {
                        if (offset <= 0) {
                            groupsView.setGroupsData(response.body());

                        } else {
                            groupsView.updateGroupsData(response.body());
                        }
                    } else {
                        // Example: at offset 0, a body with code 500 shows its own message and a
                        // null body shows the internet-connection string; at offset 20, both cases
                        // show nothing.
                        if (response.body() != null && offset <= 0) {
                            groupsView.showError(response.body().getMessage());
                        } else if (offset <= 0) {
                            groupsView.showError(groupsView.getViewContext().getString(R.string.error_internet_connection));
                        }
                    }
                } else if (offset <= 0) {
                    groupsView.showError(groupsView.getViewContext().getString(R.string.error_problem_connection));
                }

            }

            @Override
            public void onFailure(Call<MyGroupsResponse> call, Throwable t) {
                // Cancelling through cancelMainRequest ends here with isCanceled true, so no error
                // is shown for it.
                if (!call.isCanceled()) {
                    if (offset <= 0) {
                        groupsView.hideProgressDialog();
                        groupsView.showError(t.getMessage());
                    }

                }
            }
        });
    }

    @Override
    public void sendMainRequest() {
        // Restarting from the first page is handed to the view with offset 0.
        groupsView.sendMainRequest(0);
    }

    @Override
    public void cancelMainRequest() {
        if (groupsResponseCall != null && !groupsResponseCall.isCanceled()) {
            groupsResponseCall.cancel();
        }
    }
}
