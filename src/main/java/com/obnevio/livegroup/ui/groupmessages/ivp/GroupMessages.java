package com.obnevio.livegroup.ui.groupmessages.ivp;

import android.net.Uri;

import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.base.ivp.AppIVP;

/**
 * Contract between the group chat screen and its presenter.
 */
public interface GroupMessages {
    interface View extends AppIVP.View {

        void addNewMessage(Message newMessage);

        /**
         * The id passed in is the sender's user id, taken from Message.getSender_id().
         */
        void blockMember(String id);
    }

    interface Presenter {
        void checkChatCreatedBefore(String groupId);

        void uploadImg(Uri uri, String group_id);

        void sendNewMsg(String message, String groupId);

        void blockMember(String id);

        /**
         * Stops the chat's messages reaching the view, once the screen is gone.
         */
        void removeMessagesListener();
    }
}
