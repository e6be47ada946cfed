/*
 * Contract for paged group lists: the presenter loads from an offset, and the view sets the first
 * page, updates with later ones and can restart loading.
 */
package com.obnevio.livegroup.ui.home.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.ivp.BaseFragmentIVP;
import com.obnevio.livegroup.ui.home.response.GroupsResponse;

public interface Groups {
    interface Presenter extends AppIVP.Presenter {
        void getGroupsData(int offset);
    }

    interface View extends BaseFragmentIVP.View {
        void setGroupsData(GroupsResponse groupsResponse);
        void updateGroupsData(GroupsResponse groupsResponse);
        void sendMainRequest(int offset);
    }
}
