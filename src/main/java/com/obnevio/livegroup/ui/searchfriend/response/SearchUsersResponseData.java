/*
 * Carries the list of users found by a search; the list is stored and returned by reference, and
 * it stays null if setUsers is never called.
 */
package com.obnevio.livegroup.ui.searchfriend.response;

import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.base.response.BaseResponse;

import java.util.List;

public class SearchUsersResponseData extends BaseResponse {

    private List<UserLiveChatInfo> users;

    public List<UserLiveChatInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserLiveChatInfo> users) {
        this.users = users;
    }
}
