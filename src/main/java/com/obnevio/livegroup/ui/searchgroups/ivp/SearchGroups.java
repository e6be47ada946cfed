/*
 * Contract for the group search screen: the view calls the presenter's getSearchData with a search
 * type and key, and the presenter returns the results through setSearchData.
 */
package com.obnevio.livegroup.ui.searchgroups.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.ivp.BaseFragmentIVP;
import com.obnevio.livegroup.ui.searchgroups.response.SearchGroupsResponse;

public interface SearchGroups {
    interface View extends BaseFragmentIVP.View {
        void sendMainRequest();

        void setSearchData(SearchGroupsResponse searchGroupsResponse);
    }

    interface Presenter extends AppIVP.Presenter {
        void getSearchData(String searchType, String searchKey);
    }
}
