/*
 * Pairs the create-group view and presenter: the presenter receives the form values and reports
 * back through onCreationSuccess or the inherited view methods.
 */
package com.obnevio.livegroup.ui.creategroup.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;

public interface CreateGroup {

    interface View extends AppIVP.View{
        void onCreationSuccess();
    }

    interface Presenter extends AppIVP.Presenter{
        void createGroup(String imgPath, String groupName, String groupDesc, String groupType, String groupPass);
    }

}
