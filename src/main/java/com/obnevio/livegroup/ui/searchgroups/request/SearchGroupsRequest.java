/*
 * Retrofit endpoint for searching: a GET on "search" relative to the client's base URL, with
 * user_id, type and key as query parameters.
 */
package com.obnevio.livegroup.ui.searchgroups.request;

import com.obnevio.livegroup.ui.searchgroups.response.SearchGroupsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchGroupsRequest {
    @GET("search")
    Call<SearchGroupsResponse> getGroups(@Query("user_id") String user_id  , @Query("type") String type  , @Query("key") String keyword);
}
