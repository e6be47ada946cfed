/*
 * Runs a group search screen. The toolbar's search action calls onSearch, which stores the query
 * and calls sendMainRequest, which in turn asks the presenter for GROUPS results. The presenter
 * answers through setSearchData, which shows the list and binds a new adapter to the returned
 * groups. The list is hidden while a request is pending and shown again when results arrive. The
 * presenter is built in initChildViews, so getChildPresenter returns null until that has run.
 */
package com.obnevio.livegroup.ui.searchgroups.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.activity.BaseLoadingActivity;
import com.obnevio.livegroup.base.enums.SearchEnum;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.listner.OnSearch;
import com.obnevio.livegroup.ui.searchgroups.adapter.SearchGroupsAdapter;
import com.obnevio.livegroup.ui.searchgroups.ivp.SearchGroups;
import com.obnevio.livegroup.ui.searchgroups.presenter.SearchGroupsPresenter;
import com.obnevio.livegroup.ui.searchgroups.response.SearchGroupsResponse;

public class SearchGroupsActivity extends BaseLoadingActivity
        implements OnSearch, SearchGroups.View {

    private SearchGroups.Presenter searchPresenter;
    private RecyclerView rcvSearchGroups;
    private String searchText;

    @Override
    protected int getChildLayout() {
        return R.layout.activity_search_groups;
    }

    @Override
    protected void initChildViews(View childView) {

        showHideSearchBtn(true);
        changeToolBarTitle(getString(R.string.title_search_groups));
        getToolBarView().setOnSearch(this);

        searchPresenter = new SearchGroupsPresenter(this);
        rcvSearchGroups = childView.findViewById(R.id.rcvSearchGroups);
    }

    @Override
    protected AppIVP.Presenter getChildPresenter() {
        return searchPresenter;
    }

    @Override
    public void onSearch(String s) {
        searchText = s;
        sendMainRequest();
    }

    /**
     * searchText is null until the first onSearch, so any earlier call sends a null key to the
     * presenter.
     */
    @Override
    public void sendMainRequest() {
        if (rcvSearchGroups.getVisibility() == View.VISIBLE)
            rcvSearchGroups.setVisibility(View.GONE);
        searchPresenter.getSearchData(SearchEnum.GROUPS.toString(), searchText);
    }

    @Override
    public void setSearchData(SearchGroupsResponse searchGroupsResponse) {
        if (rcvSearchGroups.getVisibility() == View.GONE)
            rcvSearchGroups.setVisibility(View.VISIBLE);

        // A new layout manager and adapter are set on every result, so each search replaces the
        // whole list instead of updating the existing adapter.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        rcvSearchGroups.setLayoutManager(layoutManager);

        // The response must carry a data object, because getData() is dereferenced here without a
        // check.
        SearchGroupsAdapter searchGroupsAdapter = new SearchGroupsAdapter(this,
                searchGroupsResponse.getData().getGroups());
        rcvSearchGroups.setAdapter(searchGroupsAdapter);
    }
}
