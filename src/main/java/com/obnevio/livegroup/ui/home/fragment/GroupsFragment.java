/*
 * Shows a paged list of groups backed by a GroupsPresenter. initChildViews creates the presenter
 * and requests page 0. The presenter answers with setGroupsData for a first page and
 * updateGroupsData for later pages. The next value of each response decides whether an
 * endless-scroll listener is attached, and that listener requests the following offset. The
 * offset, next and listGroups fields are shared by these callbacks and by onActivityResult. A
 * return from group search reloads everything, and a return from a group chat clears that group's
 * unread count.
 */
package com.obnevio.livegroup.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.fragment.BaseFragment;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.listner.EndlessRecyclerOnScrollListener;
import com.obnevio.livegroup.base.listner.OnControlToolbar;
import com.obnevio.livegroup.ui.home.adapter.GroupsAdapter;
import com.obnevio.livegroup.ui.home.ivp.Groups;
import com.obnevio.livegroup.ui.home.presenter.GroupsPresenter;
import com.obnevio.livegroup.ui.home.response.GroupsResponse;
import com.obnevio.livegroup.utils.AppUiManager;

import java.util.ArrayList;
import java.util.List;

public class GroupsFragment extends BaseFragment implements Groups.View {

    private View container;
    private RecyclerView rcvGroups;
    private Groups.Presenter groupsPresenter;
    private GroupsAdapter groupsAdapter;
    private LinearLayoutManager layoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * offset is the page last requested. next comes from the latest response, and a value above
     * zero means more pages exist.
     */
    private int offset = 0, next = 0;
    private List<GroupInfo> listGroups = new ArrayList<>();
    /**
     * These request codes tell onActivityResult which screen returned.
     */
    private final int OPEN_SEARCH_REQUEST_CODE = 17;
    private final int OPEN_GROUP_CHAT_REQUEST_CODE = 18;

    public GroupsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnControlToolbar, or this cast throws
        // ClassCastException when the fragment attaches.
        OnControlToolbar onControlToolbar = (OnControlToolbar) context;
        onControlToolbar.changeToolBarTitle(getString(R.string.title_fragment_groups));
        onControlToolbar.showHideSearchBtn(false);
    }

    @Override
    protected int getChildLayout() {
        return R.layout.fragment_groups;
    }

    @Override
    protected void initChildViews(View container) {
        this.container =  container;
        groupsPresenter = new GroupsPresenter(this);

        // Only the first page is requested here. The RecyclerView itself is looked up and
        // configured when data arrives.
        sendMainRequest(offset);

        FloatingActionButton fabSearchFriends =  container.findViewById(R.id.fabSearchGroups);
        fabSearchFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiManager.getInstance().startSearchGroupsActivity(GroupsFragment.this,OPEN_SEARCH_REQUEST_CODE);
            }
        });
    }

    @Override
    protected AppIVP.Presenter getChildPresenter() {
        return groupsPresenter;
    }

    @Override
    public void sendMainRequest(int offset) {
        // Storing the offset lets onLoadMore's ++offset continue from the page actually requested.
        this.offset = offset;
        groupsPresenter.getGroupsData(offset);
    }

    @Override
    public void setGroupsData(GroupsResponse groupsResponse) {
        next = groupsResponse.getNext();

        // An empty list means no page has been shown yet, so the RecyclerView, layout manager and
        // adapter are built here. Any later full response only swaps the adapter's data.
        if (listGroups.size() <= 0){
            // rcvGroups is assigned only in this branch. updateGroupsData and the listener code
            // use it, so a first response must pass through here.
            rcvGroups =  container.findViewById(R.id.rcvGroups);
            layoutManager =  new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            rcvGroups.setLayoutManager(layoutManager);

            groupsAdapter =  new GroupsAdapter(this,groupsResponse.getData());
            rcvGroups.setAdapter(groupsAdapter);
        }else {
            groupsAdapter.updateData(groupsResponse.getData());
        }

        // A reload drops the earlier scroll listener, so the list keeps one; a new one is added
        // on every response with next above zero.
        rcvGroups.removeOnScrollListener(endlessRecyclerOnScrollListener);
        if (next > 0){
            groupsAdapter.showFooter(true);
            endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // Increments the field before sending. For example, after page 0 arrives with
                    // next 1, reaching the bottom requests offset 1, and a further load requests
                    // 2.
                    sendMainRequest(++offset);
                }
            };
            rcvGroups.addOnScrollListener(endlessRecyclerOnScrollListener);
        }

        if (rcvGroups.getVisibility() == View.GONE){
            rcvGroups.setVisibility(View.VISIBLE);
        }

        // listGroups now refers to the response's own list. Later pages are appended to it in
        // updateGroupsData.
        listGroups = groupsResponse.getData();
    }

    @Override
    public void updateGroupsData(GroupsResponse groupsResponse) {
        // The new page is appended to the accumulated list, and the whole list is handed to the
        // adapter.
        listGroups.addAll(groupsResponse.getData());
        groupsAdapter.updateData(listGroups);

        next = groupsResponse.getNext();

        // Once no further page is reported, the loading footer is hidden and scrolling stops
        // requesting more.
        if (next<=0){
            groupsAdapter.showFooter(false);
            rcvGroups.removeOnScrollListener(endlessRecyclerOnScrollListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_SEARCH_REQUEST_CODE){
            if (getChildPresenter() != null){
                // Uses the presenter's own reload rather than sendMainRequest(int), because a
                // search may have changed which groups the user belongs to.
                getChildPresenter().sendMainRequest();
            }
        }
        else if (requestCode == OPEN_GROUP_CHAT_REQUEST_CODE){
            if (data != null && data.getExtras() != null){
                // Bundle.getInt returns 0 when the key is missing. The position must be a valid
                // index into listGroups, or get throws.
                int groupPosition = data.getExtras().getInt("groupPosition");
                listGroups.get(groupPosition).setUnread_messages(0);
                groupsAdapter.updateData(listGroups);
            }
        }
    }

}
