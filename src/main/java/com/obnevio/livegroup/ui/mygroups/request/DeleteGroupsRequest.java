/*
 * Declares a Retrofit GET call that removes a group, sending the group id and user id as query
 * parameters.
 */
package com.obnevio.livegroup.ui.mygroups.request;

import com.obnevio.livegroup.ui.mygroups.response.DeleteGroupResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DeleteGroupsRequest {
    @GET("groups/remove")
    Call<DeleteGroupResponse> deleteGroup(@Query("group_id") String group_id, @Query("user_id") String user_id);
}
