package com.obnevio.livegroup.base.dto;

import com.obnevio.livegroup.utils.TimeUtil;

import java.io.Serializable;

/**
 * One chat message as stored under chats/<chatId>/messages. created_at is stamped when the message
 * is made; a stored message read back keeps its own. userSender is worked out on the device and
 * never stored.
 */
public class Message implements Serializable {

    private String message_text;
    private String sender_id;
    /**
     * May be null when the stored message carries only sender_id.
     */
    private UserLiveChatInfo sender;
    private boolean notified;
    /**
     * The format is TimeUtil.FORMAT_1.
     */
    private String created_at = TimeUtil.getTimeFormated(System.currentTimeMillis(), TimeUtil.FORMAT_1);
    /**
     * transient keeps this field out of Java serialization and out of Gson.
     */
    private transient boolean userSender;

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public UserLiveChatInfo getSender() {
        return sender;
    }

    public void setSender(UserLiveChatInfo sender) {
        this.sender = sender;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public String getCreated_at() {
        return created_at;
    }

    public boolean isUserSender() {
        return userSender;
    }

    public void setUserSender(boolean userSender) {
        this.userSender = userSender;
    }
}
