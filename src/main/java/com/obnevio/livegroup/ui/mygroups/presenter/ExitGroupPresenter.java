/*
 * Removes a given user from a group on the server and reports the result to the attached view.
 * exitGroup shows a progress dialog, enqueues the Retrofit call and stores it so that
 * cancelMainRequest can cancel the latest request. The callback hides the dialog, then calls the
 * success method or shows an error.
 */
package com.obnevio.livegroup.ui.mygroups.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.mygroups.ivp.ExitGroup;
import com.obnevio.livegroup.ui.mygroups.request.ExitGroupsRequest;
import com.obnevio.livegroup.ui.mygroups.response.ExitGroupResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExitGroupPresenter implements ExitGroup.Presenter {

    private ExitGroup.View exitGroupView;
    private Call<ExitGroupResponse> exitGroupResponseCall;

    public ExitGroupPresenter(ExitGroup.View exitGroupView) {
        this.exitGroupView = exitGroupView;

    }

    @Override
    public void exitGroup(String groupId, String userId) {

        exitGroupView.showProgressDialog();
        ExitGroupsRequest exitGroupsRequest = ApiClient.getClient().create(ExitGroupsRequest.class);
        // Both ids come from the caller; no signed-in user is read here.
        exitGroupResponseCall = exitGroupsRequest.exitGroup(groupId, userId);
        exitGroupResponseCall.enqueue(new Callback<ExitGroupResponse>() {
            @Override
            public void onResponse(Call<ExitGroupResponse> call, Response<ExitGroupResponse> response) {
                exitGroupView.hideProgressDialog();
                if (response.body() != null && response.body().getCode() == 200) {

                    exitGroupView.onExitGroupSuccess();

                } else {
                    // A 200 HTTP reply with a non-200 body code shows the server's message; a
                    // reply without a body, such as one with a non-2xx status, falls back to the
                    // local string.
                    if (response.body() != null)
                        exitGroupView.showError(response.body().getMessage());
                    else
                        exitGroupView.showError(exitGroupView.getViewContext().getString(R.string.error_exit_group_failed));
                }

            }

            @Override
            public void onFailure(Call<ExitGroupResponse> call, Throwable t) {
                exitGroupView.hideProgressDialog();
                exitGroupView.showError(t.getMessage());
            }
        });
    }


    @Override
    public void sendMainRequest() {

    }

    @Override
    public void cancelMainRequest() {
        if (exitGroupResponseCall != null && !exitGroupResponseCall.isCanceled()) {
            exitGroupResponseCall.cancel();
        }
    }

}
