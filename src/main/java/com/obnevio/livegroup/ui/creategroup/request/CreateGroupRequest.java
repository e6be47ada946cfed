/*
 * Retrofit endpoint that POSTs form-encoded data to groups/create, carrying the JSON-serialised
 * group in its single data field.
 */
package com.obnevio.livegroup.ui.creategroup.request;

import com.obnevio.livegroup.ui.creategroup.response.CreateGroupResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreateGroupRequest {

    @FormUrlEncoded
    @POST("groups/create")
    Call<CreateGroupResponse> createGroup(@Field("data") String data);

}
