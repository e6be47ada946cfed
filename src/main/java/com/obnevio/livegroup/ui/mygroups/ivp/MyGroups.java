/*
 * Contract for a list of groups: the presenter fetches data for a given request type, and the view
 * either fills or updates its list from a MyGroupsResponse.
 */
package com.obnevio.livegroup.ui.mygroups.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.ivp.BaseFragmentIVP;
import com.obnevio.livegroup.ui.mygroups.response.MyGroupsResponse;

public interface MyGroups {

    interface View extends BaseFragmentIVP.View {

        void sendMainRequest(int requestType);

        void setGroupsData(MyGroupsResponse myGroupsResponse);

        void updateGroupsData(MyGroupsResponse myGroupsResponse);

    }

    interface Presenter extends AppIVP.Presenter {

        void getGroupsData(int requestType);

    }

}
