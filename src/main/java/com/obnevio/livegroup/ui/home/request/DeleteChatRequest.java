/*
 * Retrofit service for chat deletion: a GET to chat/remove with the id sent as the chat_id query
 * parameter.
 */
package com.obnevio.livegroup.ui.home.request;

import com.obnevio.livegroup.ui.home.response.DeleteChatResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DeleteChatRequest {
    @GET("chat/remove")
    Call<DeleteChatResponse> deleteChat(@Query("chat_id") String chatId);
}
