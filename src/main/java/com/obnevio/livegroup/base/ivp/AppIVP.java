/*
 * Pairs a presenter that starts and cancels one main request with a view that shows progress and
 * errors and supplies a Context.
 */
package com.obnevio.livegroup.base.ivp;

import android.content.Context;

public interface AppIVP {

    interface Presenter{
        void sendMainRequest();
        void cancelMainRequest();
    }

    interface View {
        void showProgressDialog();
        void hideProgressDialog();
        void showError(String errorMsg);
        Context getViewContext();
    }

}
