/*
 * Declares a Retrofit call that posts one form-encoded field named data to the group edit
 * endpoint; the whole edit payload travels in that single string.
 */
package com.obnevio.livegroup.ui.mygroups.request;

import com.obnevio.livegroup.ui.mygroups.response.EditGroupResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EditGroupRequest {
    @FormUrlEncoded
    @POST("groups/edit")
    Call<EditGroupResponse> editGroup(@Field("data") String data);
}
