/*
 * Callback contract for showing the action bar, retitling it and toggling search.
 */
package com.obnevio.livegroup.base.listner;

public interface OnControlToolbar {
    void showActionBar();
    void hideActionBar();
    void changeToolBarTitle(String title);
    void showHideSearchBtn(boolean isShow);
}
