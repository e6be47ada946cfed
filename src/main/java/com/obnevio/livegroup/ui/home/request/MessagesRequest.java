/*
 * Retrofit service for one page of chats: GET chats/retrieve with offset and user_id as query
 * parameters, both strings.
 */
package com.obnevio.livegroup.ui.home.request;

import com.obnevio.livegroup.ui.home.response.MessagesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MessagesRequest {
    @GET("chats/retrieve")
    Call<MessagesResponse> getMessages(@Query("offset") String offset,
                                       @Query("user_id") String userId);

}
