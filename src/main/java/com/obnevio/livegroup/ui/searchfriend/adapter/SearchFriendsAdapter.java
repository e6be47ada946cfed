/*
 * Binds user search results to rows showing an avatar and a username, and opens a friend-details
 * screen for the tapped user. The base adapter asks for header, center and footer views and
 * holders. Here only center rows get a real holder, the footer view is a progress layout, and the
 * header returns nothing. A click maps the adapter position back to the user list by subtracting
 * one.
 */
package com.obnevio.livegroup.ui.searchfriend.adapter;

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
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.utils.AppUiManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchFriendsAdapter extends VerticalRecyclerBaseAdapter {

    /**
     * Held by reference from the constructor; getCount reads its size directly, so the list must
     * not be null.
     */
    private List<UserLiveChatInfo> listUsers;
    private Context context;

    public SearchFriendsAdapter(Context context, List<UserLiveChatInfo> listUsers) {
        this.context = context;
        this.listUsers = listUsers;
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
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_friends_list_items, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder getCenterItemHolder(View view) {
        return new MyHolder(view);
    }

    @Override
    protected View footerItemView(Context context, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_bottom_progress_view, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder getFooterItemHolder(View view) {
        return null;
    }

    @Override
    protected int getCount() {
        // Only the users are counted here; any header or footer rows are left to the base adapter.
        return listUsers.size();
    }

    @Override
    protected void onBindCenterHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because getCenterItemHolder builds a MyHolder for every center row.
        MyHolder holder = (MyHolder) viewHolder;
        // A user with no image URL gets the placeholder drawable directly. With a URL, Glide loads
        // it and shows that same drawable while loading.
        if (listUsers.get(position).getProfile_image() != null){
            Glide.with(context)
                    .load(listUsers.get(position)
                            .getProfile_image())
                    .apply(new RequestOptions().placeholder(R.drawable.test_user))
                    .into(holder.imgUser);
        } else {
            holder.imgUser.setImageResource(R.drawable.test_user);
        }
        holder.tvUserName.setText(listUsers.get(position).getUsername());
    }

    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView imgUser;
        TextView tvUserName;

        private MyHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, not just the avatar or name.
            itemView.setOnClickListener(this);
            imgUser = itemView.findViewById(R.id.imgUser);
            tvUserName = itemView.findViewById(R.id.tvUserName);
        }

        @Override
        public void onClick(View v) {
            // Position 1 maps to the first user at index 0, which matches a layout where one row
            // comes before the users.
            AppUiManager.getInstance()
                    .startFriendMessagesDetailsActivity(context, listUsers.get(getAdapterPosition() - 1)
                            .getUser_id());
        }
    }
}
