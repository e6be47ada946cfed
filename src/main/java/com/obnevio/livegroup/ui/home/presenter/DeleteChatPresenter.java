/*
 * Deletes one chat through a GET request and reports the outcome to its view. deleteChat shows a
 * progress dialog, enqueues the call and keeps it in a field so cancelMainRequest can cancel it;
 * each callback hides the dialog, then calls onDeleteChatSuccess or showError.
 */
package com.obnevio.livegroup.ui.home.presenter;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.ui.home.ivp.DeleteChat;
import com.obnevio.livegroup.ui.home.request.DeleteChatRequest;
import com.obnevio.livegroup.ui.home.response.DeleteChatResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteChatPresenter implements DeleteChat.Presenter {
    private DeleteChat.View deleteChatView;
    private Call<DeleteChatResponse> deleteChatResponseCall;

    public DeleteChatPresenter(DeleteChat.View deleteChatView) {
        this.deleteChatView = deleteChatView;
    }

    @Override
    public void deleteChat(String chatId) {
        deleteChatView.showProgressDialog();
        DeleteChatRequest exitGroupsRequest = ApiClient.getClient().create(DeleteChatRequest.class);
        deleteChatResponseCall = exitGroupsRequest.deleteChat(chatId);
        deleteChatResponseCall.enqueue(new Callback<DeleteChatResponse>() {
            @Override
            public void onResponse(Call<DeleteChatResponse> call, Response<DeleteChatResponse> response) {
                deleteChatView.hideProgressDialog();
                // Success needs both a parsed body and code 200 inside it; a body with any other
                // code shows the server's message, and a null body, as Retrofit gives for non-2xx
                // statuses, falls back to a fixed string.
                if (response.body() != null && response.body().getCode() == 200) {
                    deleteChatView.onDeleteChatSuccess();
                } else if (response.body() != null) {
                    deleteChatView.showError(response.body().getMessage());
                } else {
                    deleteChatView.showError(deleteChatView.getViewContext().getString(R.string.error_delete_chat_failed));
                }
            }

            @Override
            public void onFailure(Call<DeleteChatResponse> call, Throwable t) {
                deleteChatView.hideProgressDialog();
                // Runs for network errors and for a cancel by cancelMainRequest alike, showing the
                // throwable's message.
                deleteChatView.showError(t.getMessage());
            }
        });
    }


    @Override
    public void sendMainRequest() {

    }

    @Override
    public void cancelMainRequest() {
        if (deleteChatResponseCall != null && !deleteChatResponseCall.isCanceled()) {
            deleteChatResponseCall.cancel();
        }
    }
}
