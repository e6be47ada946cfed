package com.obnevio.livegroup.ui.creategroup.request;

import com.obnevio.livegroup.ui.creategroup.response.CreateGroupResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CreateGroupRequest {

    @GET("groups/create")
    Call<CreateGroupResponse> createGroup(@Query("data") String data);

}
