/*
 * Contract for deleting a group: the presenter takes a group id, and the view hears of success.
 */
package com.obnevio.livegroup.ui.mygroups.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;

public interface DeleteGroup {

    interface View extends AppIVP.View{

        void onDeleteGroupSuccess();

    }

    interface Presenter extends AppIVP.Presenter{

        void deleteGroup(String groupId);

    }

}
