/*
 * Hosts the home screen. A bottom navigation bar swaps in a new groups, messages or profile
 * fragment on each tap, and the messages tab is selected on start. The activity also marks the
 * user online and keeps ClosingService running for its lifetime, starting it in initChild and
 * stopping it in onDestroy.
 */
package com.obnevio.livegroup.ui.home.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.activity.BaseActivity;
import com.obnevio.livegroup.base.service.ClosingService;
import com.obnevio.livegroup.ui.home.fragment.GroupsFragment;
import com.obnevio.livegroup.ui.home.fragment.MessagesFragment;
import com.obnevio.livegroup.ui.home.fragment.ProfileFragment;
import com.obnevio.livegroup.utils.AppUiManager;
import com.obnevio.livegroup.utils.UserManager;

public class HomeActivity extends BaseActivity {


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning false for an unknown item id tells BottomNavigationView not to show that
            // item as selected.
            boolean viewHandled = true;
            switch (item.getItemId()) {
                case R.id.navigation_groups:
                    // A new fragment instance is created on every tap, so a tab's fragment does
                    // not keep its state when the user switches back to it.
                    AppUiManager.getInstance().loadFragment(HomeActivity.this,new GroupsFragment());
                    break;
                case R.id.navigation_messages:
                    AppUiManager.getInstance().loadFragment(HomeActivity.this,new MessagesFragment());
                    break;
                case R.id.navigation_profile:
                    AppUiManager.getInstance().loadFragment(HomeActivity.this,new ProfileFragment());
                    break;
                default:
                    viewHandled = false;
            }
            return viewHandled;
        }

    };

    @Override
    protected int getChildId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initChild(View baseActivityView) {
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener );
        // The listener is set first, so this selection fires it and loads MessagesFragment as the
        // first screen.
        navigation.setSelectedItemId(R.id.navigation_messages);

        // make action user online
        UserManager.getInstance().setCurrentUserState(true);
        // start service to make action when user leave the app state
        startService(new Intent(HomeActivity.this, ClosingService.class));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the startService call in initChild, so the service is asked to stop when this
        // activity is destroyed.
        stopService(new Intent(HomeActivity.this, ClosingService.class));
        super.onDestroy();
    }
}
