/*
 * Reply type for a search: the inherited code and message plus a data payload, which the presenter
 * passes whole to the view.
 */
package com.obnevio.livegroup.ui.searchgroups.response;

import com.obnevio.livegroup.base.response.BaseResponse;

public class SearchGroupsResponse extends BaseResponse {
    private SearchGroupsResponseData data;

    public SearchGroupsResponseData getData() {
        return data;
    }

    public void setData(SearchGroupsResponseData data) {
        this.data = data;
    }
}
