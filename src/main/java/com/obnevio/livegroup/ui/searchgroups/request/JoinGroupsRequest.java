/*
 * Retrofit endpoint for joining: a form-encoded POST to groups/member/add whose only field,
 * "data", carries a JSON string.
 */
package com.obnevio.livegroup.ui.searchgroups.request;

import com.obnevio.livegroup.ui.searchgroups.response.JoinGroupResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface JoinGroupsRequest {
    @FormUrlEncoded
    @POST("groups/member/add")
    Call<JoinGroupResponse> joinGroup(@Field("data") String data);
}
