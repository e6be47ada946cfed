/*
 * Searches users by text typed into the toolbar and shows the matches in a two-column grid. The
 * toolbar's search callback stores the text and calls sendMainRequest, which hides the list and
 * asks the presenter for results. When results arrive, the presenter calls setSearchData, which
 * shows the list again with a new layout manager and adapter. The presenter is created in
 * initChildViews and handed to the base class through getChildPresenter.
 */
package com.obnevio.livegroup.ui.searchfriend.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.activity.BaseLoadingActivity;
import com.obnevio.livegroup.base.enums.SearchEnum;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.listner.OnSearch;
import com.obnevio.livegroup.ui.searchfriend.adapter.SearchFriendsAdapter;
import com.obnevio.livegroup.ui.searchfriend.ivp.SearchUsers;
import com.obnevio.livegroup.ui.searchfriend.presenter.SearchUsersPresenter;
import com.obnevio.livegroup.ui.searchfriend.response.SearchUsersResponse;

public class SearchFriendsActivity extends BaseLoadingActivity implements OnSearch, SearchUsers.View {

    private RecyclerView rcvFriendsList;
    private SearchUsers.Presenter searchPresenter;
    /**
     * Last text received from the toolbar, null until onSearch runs; sendMainRequest always
     * searches with this value.
     */
    private String searchText;

    @Override
    protected int getChildLayout() {
        return R.layout.activity_search_friends;
    }

    @Override
    protected void initChildViews(View view) {
        showHideSearchBtn(true);
        changeToolBarTitle(getString(R.string.title_search_friends));
        getToolBarView().setOnSearch(this);
        searchPresenter = new SearchUsersPresenter(this);
        rcvFriendsList = view.findViewById(R.id.rcvFriendsList);
    }

    @Override
    protected AppIVP.Presenter getChildPresenter() {
        return searchPresenter;
    }

    @Override
    public void onSearch(String searchText) {
        this.searchText = searchText;
        sendMainRequest();
    }

    @Override
    public void sendMainRequest() {
        // Hides the previous results while a new search is loading.
        if (rcvFriendsList.getVisibility() == View.VISIBLE) rcvFriendsList.setVisibility(View.GONE);
        searchPresenter.getSearchData(SearchEnum.USERS.toString(), searchText);
    }

    @Override
    public void setSearchData(SearchUsersResponse response) {
        if (rcvFriendsList.getVisibility() == View.GONE) rcvFriendsList.setVisibility(View.VISIBLE);
        // A new manager and adapter are built for every result set, replacing whatever the list
        // held before.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // first row spans the full width
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two columns, position 0 takes both spans and every later position takes
                // one, so positions 1 and 2 share the second row.
                return position == 0? 2 : 1;
            }
        });
        rcvFriendsList.setLayoutManager(manager);
        SearchFriendsAdapter adapter = new SearchFriendsAdapter(this, response.getData().getUsers());
        rcvFriendsList.setAdapter(adapter);
    }
}
