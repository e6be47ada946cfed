/*
 * Shows the user's groups in a paged vertical list backed by MyGroupsPresenter. initChildViews
 * creates the presenter and asks for offset 0, and pages come back through setGroupsData and
 * updateGroupsData. The next value of each response decides whether the adapter footer and an
 * endless-scroll listener stay active, and that listener asks for the following offset. Activity
 * results go to the OnDialogActivityResult that the adapter's edit menu registers here.
 */
package com.obnevio.livegroup.ui.mygroups.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.activity.BaseLoadingActivity;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.listner.EndlessRecyclerOnScrollListener;
import com.obnevio.livegroup.ui.creategroup.listner.OnDialogActivityResult;
import com.obnevio.livegroup.ui.mygroups.adapter.MyGroupsAdapter;
import com.obnevio.livegroup.ui.mygroups.ivp.MyGroups;
import com.obnevio.livegroup.ui.mygroups.presenter.MyGroupsPresenter;
import com.obnevio.livegroup.ui.mygroups.response.MyGroupsResponse;

import java.util.ArrayList;
import java.util.List;

public class MyGroupsActivity extends BaseLoadingActivity implements MyGroups.View {

    /**
     * offset is the page index last requested and goes up by one per load; next holds the latest
     * response's value, where a value above zero means more pages remain.
     */
    private int offset = 0,next = 0;
    private MyGroups.Presenter groupsPresenter;
    private RecyclerView rcvMyGroups;
    private LinearLayoutManager layoutManager;
    private View container;
    private List<GroupInfo> listGroups = new ArrayList<>();
    private MyGroupsAdapter myGroupsAdapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private OnDialogActivityResult onDialogActivityResult;

    @Override
    protected int getChildLayout() {
        return R.layout.activity_mgroups;
    }

    @Override
    protected void initChildViews(View view) {
        showHideSearchBtn(false);
        changeToolBarTitle(getString(R.string.title_myGroups));
        this.container = view;
        groupsPresenter = new MyGroupsPresenter(this);
        sendMainRequest(offset);

    }

    @Override
    protected AppIVP.Presenter getChildPresenter() {
        /**
         * returning the presenter
         */
        return groupsPresenter;
    }

    @Override
    public void sendMainRequest(int offset) {
        /**
         *sending groups data request
         */
        this.offset = offset;
        groupsPresenter.getGroupsData(offset);
    }

    @Override
    public void setGroupsData(MyGroupsResponse groupsResponse) {
        next = groupsResponse.getNext();
        //----first time
        if(listGroups.size() <= 0) {
            rcvMyGroups = container.findViewById(R.id.rcvMyGroups);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rcvMyGroups.setLayoutManager(layoutManager);
            myGroupsAdapter = new MyGroupsAdapter(this, groupsResponse.getData());
            rcvMyGroups.setAdapter(myGroupsAdapter);
        }
        //----
        else {myGroupsAdapter.updateData(groupsResponse.getData());}

        //---for load more
        rcvMyGroups.removeOnScrollListener(endlessRecyclerOnScrollListener);
        // For example, a response with next 3 shows the footer and attaches a listener; its first
        // onLoadMore turns offset 0 into 1 and requests page 1.
        if(next > 0){
            myGroupsAdapter.showFooter(true);
            endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // The pre-increment changes offset before the request is sent, and
                    // sendMainRequest stores the same value again.
                    sendMainRequest(++offset);
                }
            };
            rcvMyGroups.addOnScrollListener(endlessRecyclerOnScrollListener);
        }
        //----------
        if(rcvMyGroups.getVisibility() == View.GONE){
            rcvMyGroups.setVisibility(View.VISIBLE);
        }

        // Keeps this page's list so updateGroupsData can append later pages to it.
        listGroups = groupsResponse.getData();
    }

    @Override
    public void updateGroupsData(MyGroupsResponse groupsResponse) {
        // Appends the new page and passes the whole list to the adapter, which redraws every row.
        listGroups.addAll(groupsResponse.getData());
        myGroupsAdapter.updateData(listGroups);
        next = groupsResponse.getNext();
        //----
        if(next <= 0){
            myGroupsAdapter.showFooter(false);
            rcvMyGroups.removeOnScrollListener(endlessRecyclerOnScrollListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is set only while an edit dialog opened from the adapter is registered;
        // otherwise results are just passed to the superclass.
        if(onDialogActivityResult != null){
            onDialogActivityResult.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registered dialog callback so the destroyed activity no longer holds it.
        setOnDialogActivityResult(null);
    }

    public void setOnDialogActivityResult(OnDialogActivityResult onDialogActivityResult) {
        this.onDialogActivityResult = onDialogActivityResult;
    }

}
