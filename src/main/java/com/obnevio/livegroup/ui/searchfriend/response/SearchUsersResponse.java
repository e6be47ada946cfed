/*
 * Holds the payload of a user search reply alongside the fields inherited from BaseResponse, read
 * and written through a plain getter and setter.
 */
package com.obnevio.livegroup.ui.searchfriend.response;

import com.obnevio.livegroup.base.response.BaseResponse;

public class SearchUsersResponse extends BaseResponse {

    private SearchUsersResponseData data;

    public SearchUsersResponseData getData() {
        return data;
    }

    public void setData(SearchUsersResponseData data) {
        this.data = data;
    }
}
