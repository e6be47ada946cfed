/*
 * Contract pairing a presenter that takes an image path, name, email and password with a view told
 * when the profile edit succeeds.
 */
package com.obnevio.livegroup.ui.editprofile.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;

public interface EditProfile {
    interface Presenter {
        void editUserProfileInfo(String userImgPath, String userName, String userMail, String password);
    }

    interface View extends AppIVP.View {
        void onEditSuccess();
    }
}
