/*
 * Deletes a group on the server for the signed-in Firebase user and reports the outcome to the
 * attached view. deleteGroup shows a progress dialog, sends the request asynchronously through the
 * Retrofit client and keeps the pending call in a field. The callback hides the dialog and then
 * calls either the success method or the error method of the view. cancelMainRequest uses that
 * field to cancel the most recent request.
 */
package com.obnevio.livegroup.ui.mygroups.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.mygroups.ivp.DeleteGroup;
import com.obnevio.livegroup.ui.mygroups.request.DeleteGroupsRequest;
import com.obnevio.livegroup.ui.mygroups.response.DeleteGroupResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteGroupPresenter implements DeleteGroup.Presenter {

    private DeleteGroup.View deleteGroupView;
    private Call<DeleteGroupResponse> deleteGroupResponseCall;

    public DeleteGroupPresenter(DeleteGroup.View deleteGroupView) {
        this.deleteGroupView = deleteGroupView;

    }


    @Override
    public void deleteGroup(String groupId) {

        deleteGroupView.showProgressDialog();
        DeleteGroupsRequest exitGroupsRequest = ApiClient.getClient().create(DeleteGroupsRequest.class);
        // Needs a signed-in user: the uid of the current Firebase user is sent with the group id,
        // and getCurrentUser returns null when nobody is signed in.
        deleteGroupResponseCall = exitGroupsRequest.deleteGroup(groupId, FirebaseAuth.getInstance().getCurrentUser().getUid());
        deleteGroupResponseCall.enqueue(new Callback<DeleteGroupResponse>() {
            @Override
            public void onResponse(Call<DeleteGroupResponse> call, Response<DeleteGroupResponse> response) {
                deleteGroupView.hideProgressDialog();
                // Success is judged by the code inside the body, not by the HTTP status; for a
                // non-2xx reply Retrofit leaves body null, so the fallback string below is shown.
                if (response.body() != null && response.body().getCode() == 200) {

                    deleteGroupView.onDeleteGroupSuccess();

                } else {
                    if (response.body() != null)
                        deleteGroupView.showError(response.body().getMessage());
                    else
                        deleteGroupView.showError(deleteGroupView.getViewContext().getString(R.string.error_delete_group_failed));
                }

            }

            @Override
            public void onFailure(Call<DeleteGroupResponse> call, Throwable t) {
                deleteGroupView.hideProgressDialog();
                deleteGroupView.showError(t.getMessage());
            }
        });
    }


    @Override
    public void sendMainRequest() {

    }

    @Override
    public void cancelMainRequest() {
        if (deleteGroupResponseCall != null && !deleteGroupResponseCall.isCanceled()) {
            deleteGroupResponseCall.cancel();
        }
    }

}
