/*
 * Runs a group search through Retrofit and routes the reply to the view. getSearchData clears any
 * old error and shows progress. It then sends a GET request with the signed-in Firebase user id,
 * the type and the keyword. The reply is mapped to data, a server message or a connection error
 * string. The latest call is stored so that cancelMainRequest can stop it.
 */
package com.obnevio.livegroup.ui.searchgroups.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.searchgroups.ivp.SearchGroups;
import com.obnevio.livegroup.ui.searchgroups.request.SearchGroupsRequest;
import com.obnevio.livegroup.ui.searchgroups.response.SearchGroupsResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchGroupsPresenter implements SearchGroups.Presenter {
    private SearchGroups.View searchView;
    private Call<SearchGroupsResponse> searchGroupsResponseCall;

    public SearchGroupsPresenter(SearchGroups.View searchView) {
        this.searchView = searchView;
    }

    @Override
    public void sendMainRequest() {
        // Hands control back to the view's own sendMainRequest; the presenter starts no request
        // here.
        searchView.sendMainRequest();
    }

    @Override
    public void getSearchData(String type  , String keyword) {
        searchView.hideErrorMsg();
        searchView.showProgressDialog();

        SearchGroupsRequest searchGroupsRequest = ApiClient.getClient().create(SearchGroupsRequest.class);
        // Each call replaces the stored call, so only the newest search can be cancelled. Retrofit
        // leaves out a query parameter whose value is null.
        searchGroupsResponseCall = searchGroupsRequest.getGroups(FirebaseAuth.getInstance().getCurrentUser().getUid(), type ,keyword);
        searchGroupsResponseCall.enqueue(new Callback<SearchGroupsResponse>() {
            @Override
            public void onResponse(Call<SearchGroupsResponse> call, Response<SearchGroupsResponse> response) {
                searchView.hideProgressDialog();
                // Four outcomes are possible. A non-2xx status shows the problem-connection
                // string. A 2xx reply whose body has code 200 delivers the data. A body with
                // another code shows its message. A 2xx reply with no body shows the
                // internet-connection string.
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getCode() == 200) {
                        searchView.setSearchData(response.body());
                    } else if (response.body() != null) {
                        searchView.showError(response.body().getMessage());
                    } else {
                        searchView.showError(searchView.getViewContext().getString(R.string.error_internet_connection));
                    }
                } else {
                    searchView.showError(searchView.getViewContext().getString(R.string.error_problem_connection));
                }
            }

            @Override
            public void onFailure(Call<SearchGroupsResponse> call, Throwable t) {
                // A cancelled call changes nothing in the view. Only a real failure hides the
                // dialog and shows the exception text.
                if (!call.isCanceled()) {
                    searchView.hideProgressDialog();
                    searchView.showError(t.getMessage());
                }
            }
        });

    }

    @Override
    public void cancelMainRequest() {
        // The guard makes a repeated cancel, or a cancel before any search, a no-op.
        if (searchGroupsResponseCall != null && !searchGroupsResponseCall.isCanceled()) {
            searchGroupsResponseCall.cancel();
        }
    }


}
