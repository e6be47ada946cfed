/*
 * Contract between a chat-deleting presenter and its view, which is told only when deletion
 * succeeds.
 */
package com.obnevio.livegroup.ui.home.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;

public interface DeleteChat {
    interface Presenter extends AppIVP.Presenter {
        void deleteChat(String chatId);
    }

    interface View extends AppIVP.View {
        void onDeleteChatSuccess();
    }
}
