/*
 * Contract for editing a group: the presenter takes the group id and the new field values, and the
 * view is told when the edit succeeded.
 */
package com.obnevio.livegroup.ui.mygroups.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;

public interface EditGroup {

    interface View extends AppIVP.View{

        void onEditSuccess();

    }

    interface Presenter extends AppIVP.Presenter{

        void editGroup(String groupId, String groupImgPath, String groupName, String groupDescription, String groupType, String groupPassword);

    }

}
