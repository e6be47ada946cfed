/*
 * Lists the user's one-to-one chats. For each UserMessages entry it treats the first participant
 * as the friend and binds their image, name and online dot, plus the last message text and time
 * and an unread badge. Tapping a row opens the chat with that friend unless the chat has a blocked
 * entry, in which case a toast is shown instead. The row's menu button offers to delete the chat;
 * the dialog receives this adapter as its OnPerformAction, and OnSuccess removes the row stored in
 * selectedPosition. The owning fragment must be a MessagesFragment, because a row tap casts it to
 * read the request code.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.adapter.VerticalRecyclerBaseAdapter;
import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.base.dto.UserMessages;
import com.obnevio.livegroup.base.fragment.BaseFragment;
import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.ui.home.fragment.MessagesFragment;
import com.obnevio.livegroup.utils.AppUiManager;
import com.obnevio.livegroup.utils.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessagesAdapter extends VerticalRecyclerBaseAdapter implements OnPerformAction {


    private BaseFragment baseFragment;
    private List<UserMessages> listMessages;

    public MessagesAdapter(BaseFragment baseFragment, List<UserMessages> listMessages) {
        this.baseFragment = baseFragment;
        // Held by reference, so OnSuccess removes entries from the caller's list until updateData
        // replaces it.
        this.listMessages = listMessages;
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
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_messages_list_items, parent, false);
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

        return listMessages.size();
    }

    public void updateData(List<UserMessages> newData) {
        // Replaces the reference without copying and redraws every row; later removals act on
        // newData.
        this.listMessages = newData;
        notifyDataSetChanged();
    }


    @Override
    protected void onBindCenterHolder(RecyclerView.ViewHolder centerHolder, int position) {
        MyHolder myHolder = (MyHolder) centerHolder;
        UserMessages userMessages = listMessages.get(position);
        // The first participant is taken as the other user, so the list must have at least one
        // element; a null element only skips the friend views.
        UserLiveChatInfo friend = userMessages.getParticipants().get(0);

        if (friend != null) {

            // Without a profile image the placeholder is set directly, which replaces any image
            // left on a recycled row.
            if (friend.getProfile_image() != null) {
                Glide.with(baseFragment.getViewContext())
                        .load(friend.getProfile_image())
                        .apply(new RequestOptions().placeholder(R.drawable.test_user))
                        .into(myHolder.imgFriendChat);
            } else {
                myHolder.imgFriendChat.setImageResource(R.drawable.test_user);
            }

            myHolder.tvUserName.setText(friend.getUsername());

            // The dot's background is green or grey depending on the friend's online flag.
            if (friend.isOnline()) {
                myHolder.imgFriendState.setBackgroundResource(R.drawable.oval_online_green);
            } else {
                myHolder.imgFriendState.setBackgroundResource(R.drawable.oval_offline_grey);
            }

        }

        Message lastMsg = userMessages.getMessages();
        // A message whose text is a Firebase Storage download URL, which is how uploaded images
        // are sent, is shown as "Image File" instead of the raw link.
        if (lastMsg.getMessage_text().startsWith("https://firebasestorage.googleapis.com/")) {
            myHolder.tvLastMsg.setText("Image File");
        } else {
            myHolder.tvLastMsg.setText(lastMsg.getMessage_text());
        }

        // format msg created date
        String newCreatedAt = TimeUtil.getTimeFormated(lastMsg.getCreated_at(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
        myHolder.tvLastMsgTime
                .setText(newCreatedAt);

        // check messages count
        int unReadCount = userMessages.getUnreadMessagesCount();
        // The badge is hidden with GONE at zero; any other value is shown as a number.
        if(unReadCount != 0) {
            myHolder.messages_unread_count.setVisibility(View.VISIBLE);
            myHolder.messages_unread_count.setText(String.valueOf(unReadCount));
        } else {
            myHolder.messages_unread_count.setVisibility(View.GONE);
        }

    }

    /**
     * Row index that onMenuItemClick writes and OnSuccess reads later; the list must not change
     * order while the delete dialog is open.
     */
    private int selectedPosition;

    @Override
    public void OnSuccess() {
        // Removes the row chosen in the most recent menu click, then redraws the whole list.
        listMessages.remove(selectedPosition);
        notifyDataSetChanged();
    }

    // define view Holder for staff views
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        CircleImageView imgFriendChat;
        TextView tvUserName, tvLastMsg, tvLastMsgTime;
        ImageView imgFriendState;
        TextView messages_unread_count;
        ImageButton img3DotsChat;

        private MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            imgFriendChat = itemView.findViewById(R.id.imgFriendChat);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvLastMsg = itemView.findViewById(R.id.tvLastMsg);
            tvLastMsgTime = itemView.findViewById(R.id.tvLastMsgTime);
            imgFriendState = itemView.findViewById(R.id.imgFriendState);
            messages_unread_count = itemView.findViewById(R.id.messages_unread_count);
            img3DotsChat = itemView.findViewById(R.id.img3DotsChat);
            img3DotsChat.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Subtracts one from the adapter position to get the list index, the same mapping that
            // onMenuItemClick uses.
            UserMessages userMessages = listMessages.get(this.getAdapterPosition() - 1);

            if (v == img3DotsChat) {
                AppUiManager.getInstance()
                        .openAPopup(baseFragment.getViewContext(), img3DotsChat, R.menu.menu_delete_chat, this);

            } else if (v == itemView) {
                // Any non-null blocked value stops the chat from opening, whatever that value
                // contains.
                if (userMessages.getBlocked() == null) {

                    // The cast requires baseFragment to be a MessagesFragment; the friend's user
                    // id, the list index and that fragment's request code are passed to the
                    // launcher.
                    AppUiManager.getInstance().startFriendMessagesDetailsActivity(baseFragment,
                            userMessages.getParticipants().get(0).getUser_id(),
                            this.getAdapterPosition() - 1, ((MessagesFragment) baseFragment).getOpenChatRequestCode());
                } else {
                    Toast.makeText(baseFragment.getViewContext()
                            , "this chat is blocked you can not chat with this user"
                            , Toast.LENGTH_LONG).show();
                }
            }
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean menuHandle;
            // Stored before the dialog opens, because OnSuccess takes no position argument and
            // relies on this field.
            selectedPosition = this.getAdapterPosition() - 1;
            UserMessages uMsgs = listMessages.get(selectedPosition);
            switch (item.getItemId()) {
                case R.id.menuItemDeleteChat:
                    // Passes the chat id and this adapter as the OnPerformAction callback, whose
                    // OnSuccess removes the row at selectedPosition.
                    AppUiManager.getInstance()
                            .openDeleteChatDialog(baseFragment.getViewContext(), uMsgs.getChat_id(), MessagesAdapter.this);
                    menuHandle = true;
                    break;

                default:
                    menuHandle = false;
                    break;
            }

            return menuHandle;
        }
    }
}
