package com.obnevio.livegroup.base.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user as stored under users/<uid> and as the API returns it. Unset fields stay null, so they
 * are left out of the stored record and of toMap.
 */
public class UserLiveChatInfo implements Serializable {

    private String user_id;
    private String username;
    private String email;
    private String profile_image;
    /**
     * Boxed so that an unset flag stays null and toMap leaves it out. The getters read null as
     * false.
     */
    private Boolean online;
    private Boolean blocked;
    private Boolean deleted;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public boolean isOnline() {
        return online != null && online;
    }

    /**
     * Takes a primitive, so once set the flag is always written by toMap, false included.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isBlocked() {
        return blocked != null && blocked;
    }

    public boolean isDeleted() {
        return deleted != null && deleted;
    }

    /**
     * The fields that are set, keyed by their stored names, for updateChildren.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Only set fields go in, so updateChildren leaves the other stored fields as they are.
        if (user_id != null) map.put("user_id", user_id);
        if (username != null) map.put("username", username);
        if (email != null) map.put("email", email);
        if (profile_image != null) map.put("profile_image", profile_image);
        if (online != null) map.put("online", online);
        if (blocked != null) map.put("blocked", blocked);
        if (deleted != null) map.put("deleted", deleted);
        return map;
    }
}
