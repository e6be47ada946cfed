/*
 * Lists the user's groups on top of VerticalRecyclerBaseAdapter, binding an image, name, member
 * count, description and unread badge for each GroupInfo. Tapping a row opens the group's message
 * screen. The row's menu button opens a popup that offers delete to the group's admin and exit to
 * everyone else. The chosen dialog receives this adapter as its OnPerformAction, and OnSuccess
 * then removes the row picked in the menu, which is tracked in selectedPosition.
 */
package com.obnevio.livegroup.ui.home.adapter;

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
import com.obnevio.livegroup.base.fragment.BaseFragment;
import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.utils.AppUiManager;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GroupsAdapter extends VerticalRecyclerBaseAdapter implements OnPerformAction {


    private BaseFragment baseFragment;
    private List<GroupInfo> listGroups;

    public GroupsAdapter(BaseFragment baseFragment, List<GroupInfo> listGroups) {
        this.baseFragment = baseFragment;
        // The list is held by reference, so removals in OnSuccess also change the caller's list
        // until updateData replaces it.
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
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_groups_list_items, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder getCenterItemHolder(View view) {
        return new MyHolder(view);

    }

    @Override
    protected View footerItemView(Context context, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bottom_progress_view, parent, false);

    }

    @Override
    protected RecyclerView.ViewHolder getFooterItemHolder(View view) {
        return null;
    }

    @Override
    protected int getCount() {
        return listGroups.size();
    }

    public void updateData(List<GroupInfo> newData) {
        // Replaces the reference rather than copying it and then redraws every row; later removals
        // act on newData.
        this.listGroups = newData;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindCenterHolder(RecyclerView.ViewHolder centerHolder, int position) {
        MyHolder myHolder = (MyHolder) centerHolder;
        GroupInfo groupInfo = listGroups.get(position);

        // Without an image URL the placeholder resource is set directly, which also replaces any
        // image left on a recycled row.
        if (groupInfo.getGroup_image() != null) {
            Glide.with(baseFragment.getViewContext())
                    .load(groupInfo.getGroup_image())
                    .apply(new RequestOptions().placeholder(R.drawable.test_user))
                    .into(myHolder.group_image);
        } else {
            myHolder.group_image.setImageResource(R.drawable.test_user);
        }


        myHolder.group_Name.setText(groupInfo.getGroup_name());
        // Java evaluates this left to right, so the int addition happens before concatenation: a
        // stored count of 4 shows as "5 Members", not "41 Members".
        String memberCount = groupInfo.getMembersCount() + 1 + " Members";
        myHolder.group_members_count
                .setText(memberCount);
        myHolder.group_description.setText(groupInfo.getDesciption());

        // check messages count
        int unReadCount = groupInfo.getUnread_messages();
        // The badge is hidden with GONE at zero, so it takes no space; any other value, including
        // a negative one, is shown.
        if(unReadCount != 0) {
            myHolder.group_unread_count.setVisibility(View.VISIBLE);
            myHolder.group_unread_count.setText(String.valueOf(unReadCount));
        } else {
            myHolder.group_unread_count.setVisibility(View.GONE);
        }

    }

    /**
     * Row index that onMenuItemClick writes and OnSuccess reads later; the list must not change
     * order while the confirmation dialog is open.
     */
    private int selectedPosition;

    @Override
    public void OnSuccess() {
        // Removes the row chosen in the most recent menu click, then redraws the whole list.
        listGroups.remove(selectedPosition);
        notifyDataSetChanged();
    }

    // define view Holder for staff views
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener
            , PopupMenu.OnMenuItemClickListener {


        CircleImageView group_image;
        TextView group_Name, group_members_count, group_unread_count, group_description;
        ImageButton img3DotsGroup;

        private MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            group_image = itemView.findViewById(R.id.group_image);
            group_Name = itemView.findViewById(R.id.group_Name);
            group_members_count = itemView.findViewById(R.id.group_members_count);
            group_unread_count = itemView.findViewById(R.id.group_unread_count);
            img3DotsGroup = itemView.findViewById(R.id.img3DotsGroup);
            // Makes the menu button visible on every row, whatever the layout's default is.
            img3DotsGroup.setVisibility(View.VISIBLE);
            img3DotsGroup.setOnClickListener(this);
            group_description = itemView.findViewById(R.id.group_description);

        }

        @Override
        public void onClick(View v) {
            // Subtracts one from the adapter position to get the list index, the same mapping that
            // onMenuItemClick uses.
            GroupInfo groupInfo = listGroups.get(this.getAdapterPosition() - 1);
            if (v == img3DotsGroup) {
                int menuRec;
                // Compares the admin's user id with the signed-in user's uid: the admin gets the
                // delete-group menu and every other member gets the exit-group menu.
                if(groupInfo.getAdmin().getUser_id()
                        .equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                    menuRec = R.menu.menu_remove_group;
                else
                    menuRec = R.menu.menu_exit_group;

                AppUiManager.getInstance().openAPopup(baseFragment.getViewContext()
                        , img3DotsGroup, menuRec, this);

            } else if (v == itemView) {
                // Passes the group, its list index and the request code 18 to the screen launcher.
                AppUiManager.getInstance().startGroupsMessagesDetailsActivity(baseFragment,groupInfo,
                        this.getAdapterPosition()-1, 18);
            }
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean menuHandle;
            // Stored before any dialog opens, because OnSuccess takes no position argument and
            // relies on this field.
            selectedPosition = this.getAdapterPosition() - 1;
            GroupInfo g = listGroups.get(selectedPosition);

            switch (item.getItemId()) {
                case R.id.menuItemDeleteGroup:
                    // This adapter is passed as the OnPerformAction callback, and its OnSuccess
                    // removes the row at selectedPosition.
                    AppUiManager.getInstance()
                            .openDeleteGroupDialog(baseFragment.getViewContext()
                                    , g.getGroup_id(), GroupsAdapter.this);
                    menuHandle = true;
                    break;

                case R.id.menuItemExitGroup:
                    AppUiManager.getInstance()
                            .openExitGroupDialog(baseFragment.getViewContext()
                                    ,R.layout.dialog_exit_group,g.getGroup_id()
                                    , FirebaseAuth.getInstance().getCurrentUser().getUid()
                                    ,GroupsAdapter.this);
                    menuHandle = true;
                    break;

                default:
                    menuHandle = false;
                    break;
            }

            // Returns false for any other menu id, so the click is reported as not handled.
            return menuHandle;
        }
    }
}
