/*
 * Callback with a single no-argument method, OnSuccess, for reporting completion.
 */
package com.obnevio.livegroup.base.listner;

public interface OnPerformAction {
    void OnSuccess();
}
