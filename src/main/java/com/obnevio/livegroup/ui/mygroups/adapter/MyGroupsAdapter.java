/*
 * Binds GroupInfo items as rows in the center section of the vertical base adapter, with a
 * progress footer and no header. Each row shows the group image, name, member count, description
 * and an unread badge. Tapping a row opens that group's messages, and its three-dot button opens
 * an edit or delete menu. The delete dialog calls back OnSuccess, which removes the row recorded
 * in selectedPosition. The edit choice casts the context to MyGroupsActivity, so the adapter must
 * be built with that activity.
 */
package com.obnevio.livegroup.ui.mygroups.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.adapter.VerticalRecyclerBaseAdapter;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.ui.mygroups.activity.MyGroupsActivity;
import com.obnevio.livegroup.utils.AppUiManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyGroupsAdapter extends VerticalRecyclerBaseAdapter implements OnPerformAction{

    private Context context;
    private List<GroupInfo> listGroups;
    /**
     * Index into listGroups of the row whose menu was last used; OnSuccess removes this index.
     */
    private int selectedPosition;

    public MyGroupsAdapter(Context context, List<GroupInfo> listGroups) {
        this.context = context;
        this.listGroups = listGroups;
    }
    @Override
    protected View headerItemView(Context context, ViewGroup viewGroup) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getheaderItemHolder(View v) {
        return null;
    }

    @Override
    protected View centerItemView(Context context, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_groups_list_items, viewGroup, false);
    }

    @Override
    protected RecyclerView.ViewHolder getCenterItemHolder(View v) {
        return new MyHolder(v);
    }

    @Override
    protected View footerItemView(Context context, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_bottom_progress_view, viewGroup, false);
    }

    @Override
    protected RecyclerView.ViewHolder getFooterItemHolder(View v) {
        return null;
    }

    @Override
    protected int getCount() {
        return listGroups.size();
    }

    public void updateData(List<GroupInfo> newData){
        // Replaces the list reference and redraws every row rather than merging the new items.
        listGroups = newData;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindCenterHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyHolder holder = (MyHolder) viewHolder;
        GroupInfo room = listGroups.get(i);

        // A null image URL shows the placeholder directly; otherwise Glide loads the URL and shows
        // the same placeholder until it arrives.
        if(room.getGroup_image() != null) {
            Glide.with(context).load(room.getGroup_image())
                    .apply(new RequestOptions().placeholder(R.drawable.test_user))
                    .into(holder.group_image);
        }else {
            holder.group_image.setImageResource(R.drawable.test_user);
        }

        holder.group_Name.setText(room.getGroup_name());
        // The label is one more than getMembersCount, so a count of 4 shows "5 Members".
        holder.group_members_count.setText(room.
                getMembersCount() + 1 + " Members");
        holder.group_description.setText(room.getDesciption());

        int unReadCount = room.getUnread_messages();
        // Any nonzero count shows the badge; zero hides it with GONE so it takes no space in the
        // row.
        if(unReadCount != 0){
            holder.group_unread_count.setVisibility(View.VISIBLE);
            holder.group_unread_count.setText(String.valueOf(unReadCount));
        }else {
            holder.group_unread_count.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnSuccess() {
        // Relies on OnSuccess coming only after onMenuItemClick has set selectedPosition for the
        // delete choice.
        listGroups.remove(selectedPosition);
        notifyDataSetChanged();
    }

    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener{
        CircleImageView group_image;
        TextView group_Name,group_members_count,group_unread_count,group_description;
        ImageButton img3DotsGroup;

        private MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            group_image = itemView.findViewById(R.id.group_image);
            group_Name = itemView.findViewById(R.id.group_Name);
            group_members_count = itemView.findViewById(R.id.group_members_count);
            group_unread_count = itemView.findViewById(R.id.group_unread_count);
            group_description = itemView.findViewById(R.id.group_description);
            img3DotsGroup = itemView.findViewById(R.id.img3DotsGroup);
            // The menu button is made visible for every row in this list.
            img3DotsGroup.setVisibility(View.VISIBLE);
            img3DotsGroup.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view == img3DotsGroup){
                AppUiManager.getInstance().openAPopup(context, img3DotsGroup,
                        R.menu.menu_edit_group, this);
            }else if(view == itemView){
                // One is subtracted from the adapter position to get the index into listGroups;
                // onMenuItemClick uses the same mapping.
                GroupInfo groupInfo = listGroups.get(getAdapterPosition() - 1);
                AppUiManager.getInstance().startGroupsMessagesDetailsActivity(context,groupInfo);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean isMenu = false;
            // Stored on the adapter, not the holder, so the later OnSuccess callback knows which
            // item to remove.
            selectedPosition = getAdapterPosition() - 1;
            GroupInfo groupInfo = listGroups.get(selectedPosition);
            switch (menuItem.getItemId()) {
                case R.id.menuItemEditGroup:
                    ((MyGroupsActivity)context).setOnDialogActivityResult(AppUiManager.getInstance().
                            openEditGroupDialog(context, groupInfo));
                    isMenu = true;
                    break;
                case R.id.menuItemDeleteGroup:
                    // Passes the adapter as the OnPerformAction, so a successful delete removes
                    // the row through OnSuccess.
                    AppUiManager.getInstance().openDeleteGroupDialog(context,
                            groupInfo.getGroup_id(),MyGroupsAdapter.this);
                    isMenu = true;
                    break;
            }

            // Returns true only for the edit and delete items, so other menu items are reported as
            // not handled.
            return isMenu;
        }
    }
}
