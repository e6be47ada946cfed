/*
 * Shows one chat's messages in a RecyclerView and picks a sent or a received row layout for each
 * message from its isUserSender flag. Binding a row shows either an image loaded with Glide, when
 * the message text is a Firebase Storage URL, or the plain text, plus a formatted time. Received
 * rows also show the sender's name and avatar. Tapping a received row opens a popup whose block
 * item hands the sender's id to the view. updateData replaces the whole list.
 */
package com.obnevio.livegroup.ui.friendmessages.adapter;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.ui.friendmessages.ivp.FriendMessages;
import com.obnevio.livegroup.utils.AppUiManager;
import com.obnevio.livegroup.utils.TimeUtil;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendMessagesAdapter extends RecyclerView.Adapter<FriendMessagesAdapter.ViewHolder> {


    private static final int SENT_MESSAGE = 0; // our type
    private static final int RECEIVED_MESSAGE = 1; // friends type

    /**
     * Supplies the Context for Glide, the image viewer, toasts and the popup, and receives block
     * requests from received rows.
     */
    private FriendMessages.View friendMsgView;
    /**
     * Read by adapter position both when binding and when a menu item is clicked, so it must match
     * what the RecyclerView currently shows.
     */
    private List<Message> messageList;

    public FriendMessagesAdapter(FriendMessages.View friendMsgView, List<Message> messageList) {
        this.friendMsgView = friendMsgView;
        this.messageList = messageList;
    }


    @Override
    public int getItemViewType(int position) {
        // The presenter sets this flag by comparing each message's sender id with the signed-in
        // user's id, so the user's own messages get the sender layout.
        return (messageList.get(position).isUserSender() ? SENT_MESSAGE : RECEIVED_MESSAGE); // true for sender false for receiver
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        View view = null;

        switch (viewType) {
            case SENT_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_sender_layout, parent, false);
                vh = new ViewHolder(view);
                break;
            case RECEIVED_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_receiver_layout, parent, false);
                // Received rows get the subclass so that binding can tell them apart with
                // instanceof and fill in the sender fields.
                vh = new ViewHolderReceiver(view);
                break;
            default:
                vh = new ViewHolder(view);
        }

        return vh;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Message message = messageList.get(position);
        final String msgInfo = message.getMessage_text();

        // The presenter's image upload sends the download URL as the message text, so text with
        // this prefix is shown as an image; any other text, links to other hosts included, is
        // shown as text.
        if (msgInfo.startsWith("https://firebasestorage.googleapis.com/")) {

            // Both visibilities are set on every bind because holders are recycled, and a row last
            // used for an image must show text again, and the reverse.
            holder.tvMessage.setVisibility(View.GONE);
            Glide.with(friendMsgView.getViewContext())
                    .load(msgInfo)
                    .apply(new RequestOptions().placeholder(R.drawable.test_user))
                    .into(holder.tvMessageImage);
            holder.tvMessageImage.setVisibility(View.VISIBLE);
            // The full-screen viewer gets a one-element array holding only this URL, so the start
            // position is 0.
            holder.tvMessageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] list=new String[1];
                    list[0]=msgInfo;
                    new ImageViewer.Builder<>(friendMsgView.getViewContext(), list)
                            .setStartPosition(0)
                            .show();
                }
            });
        } else {
            holder.tvMessageImage.setVisibility(View.GONE);
            holder.tvMessage.setText(msgInfo);
            holder.tvMessage.setVisibility(View.VISIBLE);
        }

        // Converts the stored timestamp pattern into one that drops the seconds.
        String msgTime = TimeUtil.getTimeFormated(message.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        holder.tvMessageTime.setText(msgTime);

        if (holder instanceof ViewHolderReceiver) {
            UserLiveChatInfo userLiveChatInfo = messageList.get(position).getSender();
            if (userLiveChatInfo != null) {
                ((ViewHolderReceiver) holder).tvMessageSender.setText(userLiveChatInfo.getUsername());
                // Without a profile image the placeholder is set directly, so a recycled row does
                // not keep another sender's avatar.
                if (userLiveChatInfo.getProfile_image() != null)
                    Glide.with(friendMsgView.getViewContext())
                            .load(userLiveChatInfo.getProfile_image())
                            .apply(new RequestOptions().placeholder(R.drawable.test_user))
                            .into(((ViewHolderReceiver) holder).imgFriendChat);
                else
                    ((ViewHolderReceiver) holder).imgFriendChat.setImageResource(R.drawable.test_user);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Swaps the list reference and redraws every row, with no per-item change notifications.
     */
    public void updateData(List<Message> newData) {
        messageList = newData;
        notifyDataSetChanged();
    }

    /**
     * Both row layouts must define these three ids, because every row is bound through this class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessageTime, tvMessage;
        ImageView tvMessageImage;

        ViewHolder(View itemView) {
            super(itemView);
            tvMessageImage = itemView.findViewById(R.id.tvMessageImage);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
        }
    }

    /**
     * Only received rows get a click handler, so blocking can only start from a friend's message.
     */
    class ViewHolderReceiver extends ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        CircleImageView imgFriendChat;
        TextView tvMessageSender;

        ViewHolderReceiver(View itemView) {
            super(itemView);
            imgFriendChat = itemView.findViewById(R.id.imgFriendChat);
            tvMessageSender = itemView.findViewById(R.id.tvMessageSender);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Anchors the popup at the tapped row and makes this holder the listener for its menu
            // items.
            AppUiManager.getInstance().openAPopup(friendMsgView.getViewContext(), itemView, R.menu.menu_friend_block_selected, this);

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true only for the block item; any other item is reported as not handled.
            boolean taken = false;
            switch (item.getItemId()) {
                case R.id.menuItemBlock:
                    // getAdapterPosition gives the row's position at click time, which can differ
                    // from the position it was bound at.
                    Message message = messageList.get(getAdapterPosition());
                    UserLiveChatInfo userLiveChatInfo = message.getSender();
                    // The block is requested through the view, which owns the presenter, and the
                    // toast is shown before the write is confirmed. A message may lack its sender
                    // info, never its sender's id.
                    friendMsgView.blockFriend(message.getSender_id());
                    // Falls back to the word "Friend" when the message carries no sender info.
                    Toast.makeText(friendMsgView.getViewContext(), (userLiveChatInfo != null ? userLiveChatInfo.getUsername() : "Friend") + " is now blocked", Toast.LENGTH_LONG).show();
                    taken = true;
                    break;
            }
            return taken;
        }
    }
}
