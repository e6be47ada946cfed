package com.obnevio.livegroup.ui.searchgroups.response;

import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.response.BaseResponse;

import java.util.List;

/**
 * Holds the list of matched groups; the list is null when the body has no groups field.
 */
public class SearchGroupsResponseData extends BaseResponse {

    /**
     * Has no setter. Gson fills it through the field.
     */
    private List<GroupInfo> groups;

    public List<GroupInfo> getGroups() {
        return groups;
    }
}
