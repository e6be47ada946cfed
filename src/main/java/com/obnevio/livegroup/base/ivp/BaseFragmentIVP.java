/*
 * Extends the shared view contract with a way to hide error messages.
 */
package com.obnevio.livegroup.base.ivp;

public interface BaseFragmentIVP {
    interface View extends AppIVP.View{
        void hideErrorMsg();
    }
}
