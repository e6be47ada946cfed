/*
 * Contract pairing a presenter that takes a current password with a view told when the edit
 * succeeds.
 */
package com.obnevio.livegroup.ui.editprofile.ivp;

import com.obnevio.livegroup.base.ivp.AppIVP;

public interface EditPassword {
    interface Presenter {
        void changePassword(String currentPassword);
    }

    interface View extends AppIVP.View {
        void onEditSuccess();
    }
}
