package com.obnevio.livegroup.base.dto;

import java.util.List;
import java.util.Map;

/**
 * One row of the chat list: the chat, its participants (the friend first), its newest message,
 * how many of the friend's messages are unread and, for a blocked chat, who is blocked.
 */
public class UserMessages {

    private String chat_id;
    private List<UserLiveChatInfo> participants;
    /**
     * Holds one message, the newest, even though the name is plural.
     */
    private Message messages;
    private int unreadMessagesCount;
    /**
     * Maps a user id to true for each blocked user. It is null when the chat has no blocked entry.
     */
    private Map<String, Boolean> blocked;

    public String getChat_id() {
        return chat_id;
    }

    public List<UserLiveChatInfo> getParticipants() {
        return participants;
    }

    public Message getMessages() {
        return messages;
    }

    public void setMessages(Message messages) {
        this.messages = messages;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public Map<String, Boolean> getBlocked() {
        return blocked;
    }
}
