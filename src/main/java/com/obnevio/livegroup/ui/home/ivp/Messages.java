/*
 * Contract for paged chat lists, as for groups, plus live online states: the presenter watches
 * each row's partner and hands the view the whole list again through updateMessagesDataList
 * whenever one changes.
 */
package com.obnevio.livegroup.ui.home.ivp;

import com.obnevio.livegroup.base.dto.UserMessages;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.ivp.BaseFragmentIVP;
import com.obnevio.livegroup.ui.home.response.MessagesResponse;

import java.util.List;

public interface Messages {
    interface Presenter extends AppIVP.Presenter {
        void getMessagesData(int offset);
        void getUsersOnlineStates(List<UserMessages> userMessagesList);
    }

    interface View extends BaseFragmentIVP.View {
        void setMessagesData(MessagesResponse messagesResponse);
        void updateMessagesData(MessagesResponse messagesResponse);
        void updateMessagesDataList(List<UserMessages> userMessagesList);
        void sendMainRequest(int offset);
    }
}
