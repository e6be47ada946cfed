package com.obnevio.livegroup.ui.mygroups.request;

import com.obnevio.livegroup.ui.mygroups.response.EditGroupResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EditGroupRequest {
    @GET("groups/edit")
    Call<EditGroupResponse> editGroup(@Query("data") String data);
}
