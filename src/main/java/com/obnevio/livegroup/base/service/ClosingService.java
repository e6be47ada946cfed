/*
 * Service that offers no binding and only acts on destruction, marking the current user's state
 * false through the UserManager singleton before base teardown.
 */
package com.obnevio.livegroup.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obnevio.livegroup.utils.UserManager;

public class ClosingService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        UserManager.getInstance().setCurrentUserState(false);
        super.onDestroy();
    }
}
