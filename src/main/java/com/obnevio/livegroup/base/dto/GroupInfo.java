/*
 * Carries one group between the app and the API, and, being Serializable, between screens as an
 * Intent extra. Gson reads and writes the fields by their own names, so each field name is a JSON
 * key and renaming one changes what is sent and parsed.
 */
package com.obnevio.livegroup.base.dto;

import java.io.Serializable;

/**
 * A group as the API sends and takes it; user_id and password travel only in requests.
 */
public class GroupInfo implements Serializable {

    private String group_id;
    private String group_name;
    private String desciption;
    private String group_type;
    /**
     * Write-only here: it is set before a request and has no getter.
     */
    private String password;
    private String group_image;
    private String created_uid;
    private String user_id;
    /**
     * admin, membersCount and member have getters but no setters, so only a parsed body fills
     * them.
     */
    private UserLiveChatInfo admin;
    private int membersCount;
    private int unread_messages;
    /**
     * Whether the user the server answered for belongs to the group; it stays false until a body
     * sets it.
     */
    private boolean member;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getDesciption() {
        return desciption;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGroup_image() {
        return group_image;
    }

    public void setGroup_image(String group_image) {
        this.group_image = group_image;
    }

    public String getCreated_uid() {
        return created_uid;
    }

    public void setCreated_uid(String created_uid) {
        this.created_uid = created_uid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public UserLiveChatInfo getAdmin() {
        return admin;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public int getUnread_messages() {
        return unread_messages;
    }

    public void setUnread_messages(int unread_messages) {
        this.unread_messages = unread_messages;
    }

    public boolean isMember() {
        return member;
    }
}
