/*
 * Binds groups from a search to rows of a vertical list; the base adapter asks this class for
 * header, center and footer views and holders. Each center row shows a group's image, name, member
 * count, description and unread badge. Tapping a row opens the group's messages if the user is a
 * member and the join dialog otherwise. The list is held by reference, and updateData swaps it and
 * redraws every row.
 */
package com.obnevio.livegroup.ui.searchgroups.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.adapter.VerticalRecyclerBaseAdapter;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.utils.AppUiManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchGroupsAdapter extends VerticalRecyclerBaseAdapter {

    private Context context;
    private List<GroupInfo> listGroups;

    public SearchGroupsAdapter(Context context, List<GroupInfo> listGroups) {
        this.context = context;
        this.listGroups = listGroups;
    }

    @Override
    protected View headerItemView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getheaderItemHolder(View view) {
        return null;
    }

    @Override
    protected View centerItemView(Context context, ViewGroup parent) {

        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_groups_list_items,
                parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder getCenterItemHolder(View view) {
        return new MyHolder(view);
    }

    @Override
    protected View footerItemView(Context context, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bottom_progress_view,
                parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder getFooterItemHolder(View view) {
        return null;
    }

    @Override
    protected int getCount() {
        return listGroups.size();
    }

    /**
     * Replaces the held list and redraws all rows; the list is not copied, so later changes made
     * by the caller appear on the next bind.
     */
    public void updateData(List<GroupInfo> groupsList) {
        listGroups = groupsList;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindCenterHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        GroupInfo groupInfo = listGroups.get(position);
        // A missing image URL falls back to the same drawable that Glide shows as a placeholder
        // while loading.
        if (groupInfo.getGroup_image() != null) {
            Glide.with(context)
                    .load(groupInfo.getGroup_image())
                    .apply(new RequestOptions().placeholder(R.drawable.test_user))
                    .into(myHolder.group_image);
        } else {
            myHolder.group_image.setImageResource(R.drawable.test_user);
        }
        myHolder.group_Name.setText(groupInfo.getGroup_name());
        // With an int count of 4 this reads "5 Members", because the addition runs before the text
        // is appended.
        String groupMembers = groupInfo.getMembersCount() + 1 + " Members";
        myHolder.group_members_count.setText(groupMembers);
        myHolder.group_description.setText(groupInfo.getDesciption());
        int unread = groupInfo.getUnread_messages();
        // Visibility is set in both branches because recycled rows would otherwise keep the
        // previous group's badge.
        if (unread != 0) {
            myHolder.group_unread_count.setVisibility(View.VISIBLE);
            myHolder.group_unread_count.setText(String.valueOf(unread));
        } else {
            myHolder.group_unread_count.setVisibility(View.GONE);
        }
    }

    /**
     * Row holder that looks up its views once and handles taps on the whole row.
     */
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView group_image;
        TextView group_Name, group_members_count, group_unread_count, group_description;

        private MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            group_image = itemView.findViewById(R.id.group_image);
            group_Name = itemView.findViewById(R.id.group_Name);
            group_members_count = itemView.findViewById(R.id.group_members_count);
            group_unread_count = itemView.findViewById(R.id.group_unread_count);
            group_description = itemView.findViewById(R.id.group_description);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is shifted down by one before indexing, so row 1 maps to the
            // first group in the list.
            GroupInfo groupInfo = listGroups.get(getAdapterPosition() - 1);
            if (groupInfo.isMember()) {
                AppUiManager.getInstance().startGroupsMessagesDetailsActivity(context, groupInfo);
            } else {
                AppUiManager.getInstance().openJoinToGroupDialog(context, groupInfo);
            }
        }
    }
}
