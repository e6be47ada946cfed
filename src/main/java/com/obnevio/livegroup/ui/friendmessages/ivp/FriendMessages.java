/*
 * Contract between the friend chat screen and its presenter: the view receives messages and the
 * chat id and passes on block requests, and the presenter finds or creates the chat, sends text
 * and images, blocks, and detaches its message listener.
 */
package com.obnevio.livegroup.ui.friendmessages.ivp;

import android.net.Uri;

import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.base.ivp.AppIVP;

public interface FriendMessages {


    interface View extends AppIVP.View {

        void addNewMessage(Message message);

        void blockFriend(String friendId);

        void setCurrentChatId(String chatId);
    }

    interface Presenter {
        void checkChatCreatedBefore(String friendId);

        void sendNewMsg(String msgText, String friendId);

        void uploadImg(Uri file, String friendId);

        void blockFriend(String friendId);

        /**
         * Stops the chat's messages reaching the view, once the screen is gone.
         */
        void removeMessagesListener();
    }
}
