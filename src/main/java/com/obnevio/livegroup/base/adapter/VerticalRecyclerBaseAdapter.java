/*
 * Lays out a RecyclerView list as three kinds of row and leaves to subclasses only how each kind
 * is made and how centre rows are filled. getItemViewType picks the kind from the position, and
 * onCreateViewHolder asks the subclass for a view and a holder of that kind. onBindViewHolder
 * binds centre rows only. showFooter switches the trailing row on or off and refreshes the whole
 * list.
 */
package com.obnevio.livegroup.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical list of a header row (always at position 0, empty when the subclass gives no view),
 * getCount() centre rows and a footer row while showFooter(true). Centre rows are bound with their
 * list index, which is the adapter position less one.
 */
public abstract class VerticalRecyclerBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0, TYPE_CENTER = 1, TYPE_FOOTER = 2;
    private boolean isFooterShown;

    public void showFooter(boolean isShow) {
        isFooterShown = isShow;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The header is always counted: with 3 centre rows this gives 4 items, or 5 while the
        // footer is shown.
        return getCount() + (isFooterShown ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        // With getCount() of 3, positions 1 to 3 are centre rows, and position 4, which exists
        // only while the footer is shown, is the footer.
        return position <= getCount() ? TYPE_CENTER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            view = headerItemView(context, parent);
            if (view == null) view = new View(context);
            holder = getheaderItemHolder(view);
        } else if (viewType == TYPE_CENTER) {
            view = centerItemView(context, parent);
            holder = getCenterItemHolder(view);
        } else {
            view = footerItemView(context, parent);
            holder = getFooterItemHolder(view);
        }
        // A null holder from the subclass is replaced by an anonymous ViewHolder around the view,
        // because RecyclerView.ViewHolder is abstract.
        return holder != null ? holder : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CENTER) onBindCenterHolder(holder, position - 1);
    }

    protected abstract View headerItemView(Context context, ViewGroup parent);
    protected abstract RecyclerView.ViewHolder getheaderItemHolder(View view);
    protected abstract View centerItemView(Context context, ViewGroup parent);
    protected abstract RecyclerView.ViewHolder getCenterItemHolder(View view);
    protected abstract View footerItemView(Context context, ViewGroup parent);
    protected abstract RecyclerView.ViewHolder getFooterItemHolder(View view);
    protected abstract int getCount();
    protected abstract void onBindCenterHolder(RecyclerView.ViewHolder holder, int position);
}
