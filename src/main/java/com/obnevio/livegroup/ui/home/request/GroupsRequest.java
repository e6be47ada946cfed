/*
 * Retrofit service for one page of groups: GET groups/retrieve with offset and user_id as query
 * parameters, both strings.
 */
package com.obnevio.livegroup.ui.home.request;

import com.obnevio.livegroup.ui.home.response.GroupsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GroupsRequest {
    @GET("groups/retrieve")
    Call<GroupsResponse> getGroups(@Query("offset") String offset,
                                   @Query("user_id") String userId);

}
