/*
 * Turns the shared message list into chat rows. Messages the user sent use the sender layout and
 * the base holder, and others use the receiver layout and a holder that also shows the sender's
 * name and avatar. Binding shows a message either as text or, when its text begins with the
 * storage link prefix, as a loaded image that opens a full-screen viewer on tap. Tapping a
 * received row opens a popup whose menu depends on isAdmin. Its items start a private chat, block
 * the sender through the view, or open a remove-user dialog that reports back through OnSuccess.
 */
package com.obnevio.livegroup.ui.groupmessages.adapter;

import android.support.annotation.NonNull;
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
import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.ui.groupmessages.ivp.GroupMessages;
import com.obnevio.livegroup.utils.AppUiManager;
import com.obnevio.livegroup.utils.TimeUtil;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GroupMessagesAdapter extends RecyclerView.Adapter<GroupMessagesAdapter.ViewHolder> implements OnPerformAction {
    /**
     * These view type codes are returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int SENT_MESSAGE = 0;
    private static final int RECEIVED_MESSAGE = 1;
    /**
     * This is the same list object the activity appends to, so item count and positions track it
     * directly.
     */
    private List<Message> messageList;
    private GroupMessages.View groupMsgView;
    private boolean isAdmin;
    private String groupId;

    public GroupMessagesAdapter(GroupMessages.View groupMsgView, List<Message> messageList, boolean isAdmin, String groupId) {
        this.groupMsgView = groupMsgView;
        this.messageList = messageList;
        this.isAdmin=isAdmin;
        this.groupId = groupId;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isUserSender = messageList.get(position).isUserSender();
        return isUserSender ? SENT_MESSAGE : RECEIVED_MESSAGE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view =null;
        ViewHolder viewHolder;
        switch (viewType) {
            // There is no break here, so the sent layout falls through to default, which wraps it
            // in the base ViewHolder without sender fields.
            case SENT_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_sender_layout, parent, false);
            default: {
                viewHolder = new ViewHolder(view);
                break;
            }
            case RECEIVED_MESSAGE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_receiver_layout, parent, false);
                viewHolder = new ViewHolderReceiver(view);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Message message = messageList.get(i);
        String msgInfo = message.getMessage_text();
        // Both branches set the visibility of both the text and the image, because a recycled
        // holder may still show the other kind from its previous message.
        if(msgInfo.startsWith("https://firebasestorage.googleapis.com/")){
            viewHolder.tvMessage.setVisibility(View.GONE);
            Glide.with(groupMsgView.getViewContext()).load(msgInfo).apply(new RequestOptions().placeholder(R.drawable.test_user)).into(
                    viewHolder.tvMessageImage);
            viewHolder.tvMessageImage.setVisibility(View.VISIBLE);
            viewHolder.tvMessageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The viewer takes an array of sources, so a one-element array starting at
                    // position 0 shows just this image.
                    String[] list = new String[1] ;
                    list[0] = msgInfo;
                    new ImageViewer.Builder<>(groupMsgView.getViewContext(), list)
                            .setStartPosition(0)
                            .show();


                }
            });
        }else {
            viewHolder.tvMessageImage.setVisibility(View.GONE);
          viewHolder.tvMessage.setText(msgInfo);
        viewHolder.tvMessage.setVisibility(View.VISIBLE);
        }
        // The created time is reformatted from a pattern with seconds to one without, for display.
        String msgTime=TimeUtil.getTimeFormated(message.getCreated_at(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
        viewHolder.tvMessageTime.setText(msgTime);
       // A message without sender info leaves the name and avatar as they are.
       if (viewHolder instanceof ViewHolderReceiver && message.getSender() != null) {
            UserLiveChatInfo userLiveChatInfo = message.getSender();
            ((ViewHolderReceiver) viewHolder).tvMessageSender.setText(userLiveChatInfo.getUsername());
           // With no profile image the placeholder is set directly, so a recycled row does not
           // keep another sender's avatar.
           if(userLiveChatInfo.getProfile_image()!=null)
            Glide.with(groupMsgView.getViewContext()).load(userLiveChatInfo.getProfile_image())
                    .apply(new RequestOptions().placeholder(R.drawable.test_user)).into(((ViewHolderReceiver) viewHolder).imgFriendChat);
            else ((ViewHolderReceiver) viewHolder).imgFriendChat.setImageResource(R.drawable.test_user);
        }
    }

    @Override
    public int getItemCount() {

        return messageList.size();
    }

    @Override
    public void OnSuccess() {

        // Called by the remove-user dialog through OnPerformAction, since the adapter is passed in
        // as its callback.
        Toast.makeText(groupMsgView.getViewContext(), "this user has been removed", Toast.LENGTH_LONG).show();

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessage, tvMessageTime;
        ImageView tvMessageImage;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMessageImage = itemView.findViewById(R.id.tvMessageImage);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
        }
    }

    class ViewHolderReceiver extends ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        CircleImageView imgFriendChat;
        TextView tvMessageSender;

        ViewHolderReceiver(@NonNull View itemView) {
            super(itemView);
            imgFriendChat = itemView.findViewById(R.id.imgFriendChat);
            tvMessageSender = itemView.findViewById(R.id.tvMessageSender);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Non-admins get the friend menu and admins get the admin menu; both use this holder
            // as the item click listener.
            int menuRes= R.menu.menu_group_friend_selected;
            if(isAdmin)
            menuRes= R.menu.menu_group_admin_selected;

            AppUiManager.getInstance().openAPopup(groupMsgView.getViewContext(), itemView, menuRes, this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            boolean shouldHandled = false;
            int id = menuItem.getItemId();
            // getAdapterPosition maps the tapped row back to its message in the shared list.
            Message message = messageList.get(getAdapterPosition());
            switch (id) {
                case R.id.menuItemChat:
                    AppUiManager.getInstance().startFriendMessagesDetailsActivity(groupMsgView.getViewContext(), message.getSender_id());
                    shouldHandled = true;
                    break;
                case R.id.menuItemBlock:
                    UserLiveChatInfo userLiveChatInfo = message.getSender();
                    // Blocking goes through the view, which forwards to the presenter. The toast
                    // falls back to "Member" when sender info is missing.
                    groupMsgView.blockMember(message.getSender_id());
                    Toast.makeText(groupMsgView.getViewContext(), (userLiveChatInfo != null ? userLiveChatInfo.getUsername() : "Member") + " is now blocked", Toast.LENGTH_LONG).show();
                    shouldHandled = true;
                    break;
                case R.id.menuItemDeleteUser:
                    // The adapter is passed as the callback, so a completed removal lands in
                    // OnSuccess.
                    AppUiManager.getInstance().openExitGroupDialog(groupMsgView.getViewContext(),R.layout.dialog_remove_user_from_group,groupId,message.getSender_id(),GroupMessagesAdapter.this);
                    shouldHandled = true;
                    break;
            }

            // Returns true only for the three handled ids; any other item is reported as
            // unhandled.
            return shouldHandled;
        }
    }

}
