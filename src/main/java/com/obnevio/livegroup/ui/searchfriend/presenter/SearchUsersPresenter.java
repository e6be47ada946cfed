/*
 * Fetches user search results from the server and passes them to the view. getSearchData clears
 * old errors, shows progress and lowercases the keyword. It then enqueues a call carrying the
 * signed-in Firebase user's id. The callback hides progress and either delivers the body or shows
 * an error. The latest call is kept so cancelMainRequest can stop it, and a cancelled call skips
 * all failure handling.
 */
package com.obnevio.livegroup.ui.searchfriend.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.searchfriend.ivp.SearchUsers;
import com.obnevio.livegroup.ui.searchfriend.request.SearchUsersRequest;
import com.obnevio.livegroup.ui.searchfriend.response.SearchUsersResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchUsersPresenter implements SearchUsers.Presenter {

    private SearchUsers.View searchView;
    /**
     * Only the most recent call is kept; each new search overwrites it, so cancelMainRequest can
     * stop only the latest one.
     */
    private Call<SearchUsersResponse> searchUsersResponseCall;

    public SearchUsersPresenter(SearchUsers.View searchView) {
        this.searchView = searchView;
    }

    @Override
    public void sendMainRequest() {
        searchView.sendMainRequest();
    }

    @Override
    public void getSearchData(String input, String keyword) {
        searchView.hideErrorMsg();
        searchView.showProgressDialog();
        // A null keyword throws here, before any request is made.
        keyword = keyword.toLowerCase();
        SearchUsersRequest usersRequest = ApiClient.getClient().create(SearchUsersRequest.class);
        // Requires a signed-in Firebase user; if getCurrentUser returns null, this line throws.
        searchUsersResponseCall = usersRequest.getUsers(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                input, keyword);
        searchUsersResponseCall.enqueue(new Callback<SearchUsersResponse>() {
            @Override
            public void onResponse(Call<SearchUsersResponse> call, Response<SearchUsersResponse> response) {
                searchView.hideProgressDialog();
                if (response.isSuccessful()) {
                    // An HTTP success isn't enough: the body's own code must be 200, otherwise its
                    // message is shown, or a connection error when there is no body.
                    if (response.body() != null && response.body().getCode() == 200) {
                        searchView.setSearchData(response.body());
                    } else {
                        if (response.body() != null)
                            searchView.showError(response.body().getMessage());
                        else searchView.showError(searchView.getViewContext()
                                .getString(R.string.error_internet_connection));
                    }
                } else
                    searchView.showError(searchView.getViewContext()
                            .getString(R.string.error_problem_connection));
            }

            @Override
            public void onFailure(Call<SearchUsersResponse> call, Throwable t) {
                // A call stopped by cancel leaves the progress dialog and error display untouched.
                if (!call.isCanceled()) {
                    searchView.hideProgressDialog();
                    searchView.showError(t.getMessage());
                }
            }
        });
    }

    @Override
    public void cancelMainRequest() {
        if (searchUsersResponseCall != null && !searchUsersResponseCall.isCanceled())
            searchUsersResponseCall.cancel();
    }
}
