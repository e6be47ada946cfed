/*
 * Contract for removing a user from a group: the presenter takes both ids, and the view learns of
 * success.
 */
package com.obnevio.livegroup.ui.mygroups.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;

public interface ExitGroup {

    interface View extends AppIVP.View{

        void onExitGroupSuccess();

    }

    interface Presenter extends AppIVP.Presenter{

        void exitGroup(String groupId, String userId);

    }

}
