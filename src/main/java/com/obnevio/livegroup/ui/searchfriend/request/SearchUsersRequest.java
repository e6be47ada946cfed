/*
 * Declares a Retrofit GET call to the "search" endpoint that sends a user id, a search type and a
 * search key as query parameters and returns a SearchUsersResponse.
 */
package com.obnevio.livegroup.ui.searchfriend.request;

import com.obnevio.livegroup.ui.searchfriend.response.SearchUsersResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchUsersRequest {

    @GET("search")
    Call<SearchUsersResponse> getUsers(
            @Query("user_id") String user_id,
            @Query("type") String type,
            @Query("key") String key);
}
