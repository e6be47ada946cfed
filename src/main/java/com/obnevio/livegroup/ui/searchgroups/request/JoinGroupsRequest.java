package com.obnevio.livegroup.ui.searchgroups.request;

import com.obnevio.livegroup.ui.searchgroups.response.JoinGroupResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface JoinGroupsRequest {
    @GET("groups/member/add")
    Call<JoinGroupResponse> joinGroup(@Query("data") String data);
}
