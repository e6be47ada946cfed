package com.obnevio.livegroup.ui.searchgroups.ivp;

import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.ivp.AppIVP;

/**
 * Contract between the join dialog and its presenter: the presenter sends a join request with a
 * password and reports success through onJoinGroupSuccess.
 */
public interface JoinGroup {
    interface View extends AppIVP.View {
        void onJoinGroupSuccess();
    }

    interface Presenter extends AppIVP.Presenter {
        void joinGroup(GroupInfo groupInfo, String password);
    }
}
