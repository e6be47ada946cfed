/*
 * Defines the contract for user search: the view starts a search and receives its results, while
 * the presenter fetches results by search type and keyword.
 */
package com.obnevio.livegroup.ui.searchfriend.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.ivp.BaseFragmentIVP;
import com.obnevio.livegroup.ui.searchfriend.response.SearchUsersResponse;

public interface SearchUsers {
    interface View extends BaseFragmentIVP.View {
        void sendMainRequest();
        void setSearchData(SearchUsersResponse searchUsersResponse);
    }

    interface Presenter extends AppIVP.Presenter {
        void getSearchData(String search_input, String search_keyword);
    }
}
