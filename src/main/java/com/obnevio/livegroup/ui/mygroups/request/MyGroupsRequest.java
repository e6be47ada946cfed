/*
 * Declares a Retrofit GET call that fetches a user's groups from a given offset, with the offset
 * sent as a string.
 */
package com.obnevio.livegroup.ui.mygroups.request;

import com.obnevio.livegroup.ui.mygroups.response.MyGroupsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyGroupsRequest {
    @GET("groups/my")
    Call<MyGroupsResponse>getMyGroups(@Query("offset") String offset, @Query("user_id") String user_id);
}
