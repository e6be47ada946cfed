/*
 * Shows a paged list of conversations backed by a MessagesPresenter, following the same
 * first-page, next-page and endless-scroll flow as the groups list. After each page, the presenter
 * is also asked for the users' online states and returns the enriched list through
 * updateMessagesDataList, which replaces messageList. A broadcast receiver, registered in onResume
 * and removed in onPause, reloads everything when the friend-notification action arrives. Results
 * from the friend search trigger a reload. Results from a chat write back the last message and
 * clear the unread count at the returned position.
 */
package com.obnevio.livegroup.ui.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.base.dto.UserMessages;
import com.obnevio.livegroup.base.fragment.BaseFragment;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.listner.EndlessRecyclerOnScrollListener;
import com.obnevio.livegroup.base.listner.OnControlToolbar;
import com.obnevio.livegroup.ui.home.adapter.MessagesAdapter;
import com.obnevio.livegroup.ui.home.ivp.Messages;
import com.obnevio.livegroup.ui.home.presenter.MessagesPresenter;
import com.obnevio.livegroup.ui.home.response.MessagesResponse;
import com.obnevio.livegroup.utils.AppUiManager;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends BaseFragment implements Messages.View {

    private View container;
    private RecyclerView rcvMyMessages;
    private Messages.Presenter messagesPresenter;
    private MessagesAdapter messagesAdapter;
    private LinearLayoutManager layoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * offset is the page last requested. next comes from the latest response, and a value above
     * zero means more pages exist.
     */
    private int offset = 0, next = 0;
    private List<UserMessages> messageList = new ArrayList<>();
    private final int OPEN_SEARCH_REQUEST_CODE = 7;
    private final int OPEN_CHAT_REQUEST_CODE = 8;
    /**
     * The broadcast action listened for while the fragment is resumed. The receiver checks the
     * action again before reloading.
     */
    private final String RECIVER_NOTIFICATION_ACTION = "com.obnevio.livegroup.FRIEND_NOTIFICATION_RECEIVER";
    private FriendNotificationBroadCast friendNotificationBroadCast;
    private IntentFilter friendNotificationIntentFilter;

    public MessagesFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        OnControlToolbar onControlToolbar = (OnControlToolbar) context;
        onControlToolbar.changeToolBarTitle(getString(R.string.title_fragment_messages));
        onControlToolbar.showHideSearchBtn(false);
    }

    @Override
    protected int getChildLayout() {
        return R.layout.fragment_my_messages;
    }

    @Override
    protected void initChildViews(View container) {
        this.container =  container;
        messagesPresenter = new MessagesPresenter(this);

        // Only the first page is requested here. rcvMyMessages is looked up when data arrives.
        sendMainRequest(offset);

        FloatingActionButton fabSearchFriends =  container.findViewById(R.id.fabSearchFriends);
        fabSearchFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiManager.getInstance().startSearchFriendsActivity(MessagesFragment.this,OPEN_SEARCH_REQUEST_CODE);
            }
        });

        // The receiver and filter are built once here and reused by each onResume registration, so
        // they must exist before the fragment resumes.
        friendNotificationBroadCast =  new FriendNotificationBroadCast();
        friendNotificationIntentFilter =  new IntentFilter(RECIVER_NOTIFICATION_ACTION);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every onResume, balanced by the unregister in onPause.
        getActivity().registerReceiver(friendNotificationBroadCast,friendNotificationIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(friendNotificationBroadCast);
    }

    @Override
    protected AppIVP.Presenter getChildPresenter() {
        return messagesPresenter;
    }

    @Override
    public void sendMainRequest(int offset) {
        this.offset = offset;
        messagesPresenter.getMessagesData(offset);
    }

    @Override
    public void setMessagesData(MessagesResponse messagesResponse) {
        // Online states are requested for each page as it arrives. The presenter's answer later
        // replaces the list through updateMessagesDataList.
        messagesPresenter.getUsersOnlineStates(messagesResponse.getData());

        next = messagesResponse.getNext();

        // An empty list means no page has been shown yet, so the RecyclerView, layout manager and
        // adapter are built here. rcvMyMessages is assigned only in this branch.
        if (messageList.size() <= 0){
            rcvMyMessages =  container.findViewById(R.id.rcvMyMessages);
            layoutManager =  new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            rcvMyMessages.setLayoutManager(layoutManager);

            messagesAdapter =  new MessagesAdapter(this,messagesResponse.getData());
            rcvMyMessages.setAdapter(messagesAdapter);
        }else {
            messagesAdapter.updateData(messagesResponse.getData());
        }

        rcvMyMessages.removeOnScrollListener(endlessRecyclerOnScrollListener);
        if (next > 0){
            messagesAdapter.showFooter(true);
            endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // Increments the stored offset before requesting, so consecutive loads ask for
                    // pages 1, 2, 3 and so on after page 0.
                    sendMainRequest(++offset);
                }
            };
            rcvMyMessages.addOnScrollListener(endlessRecyclerOnScrollListener);
        }

        if (rcvMyMessages.getVisibility() == View.GONE){
            rcvMyMessages.setVisibility(View.VISIBLE);
        }

        // messageList now refers to the response's own list. Later pages are appended to it.
        messageList = messagesResponse.getData();
    }

    @Override
    public void updateMessagesData(MessagesResponse messagesResponse) {
        messageList.addAll(messagesResponse.getData());

        // Online states are fetched for the whole merged list, not just the new page, so the
        // replacement list from the presenter covers every row.
        messagesPresenter.getUsersOnlineStates(messageList);

        messagesAdapter.updateData(messageList);

        next = messagesResponse.getNext();

        // Once no further page is reported, the loading footer is hidden and the scroll listener
        // is removed.
        if (next<=0){
            messagesAdapter.showFooter(false);
            rcvMyMessages.removeOnScrollListener(endlessRecyclerOnScrollListener);
        }
    }

    @Override
    public void updateMessagesDataList(List<UserMessages> userMessagesList) {
        // Replaces the accumulated list with the presenter's version, so later appends and
        // position lookups use this list.
        messageList =  userMessagesList;
        messagesAdapter.updateData(messageList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OPEN_SEARCH_REQUEST_CODE){
            if (getChildPresenter() != null){
                getChildPresenter().sendMainRequest();
            }
        }else if (requestCode == getOpenChatRequestCode()){
            if (data != null && data.getExtras() != null){
                // getSerializable returns null when the extra is missing, and that null is then
                // stored as the row's last message.
                Message lastMsg = (Message) data.getExtras().getSerializable("lastMsg");
                // Bundle.getInt defaults to 0 when the key is missing. The position must index
                // into messageList, or get throws.
                int friendPosition =  data.getExtras().getInt("friendPosition");
                messageList.get(friendPosition).setMessages(lastMsg);
                messageList.get(friendPosition).setUnreadMessagesCount(0);
                messagesAdapter.updateData(messageList);
            }
        }
    }

    public int getOpenChatRequestCode(){
        return OPEN_CHAT_REQUEST_CODE;
    }

    /**
     * The receiver reads the enclosing fragment's presenter. It reloads only when the action
     * matches and the presenter exists.
     */
    private class FriendNotificationBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null)
                if (intent.getAction().equals(RECIVER_NOTIFICATION_ACTION) && messagesPresenter != null)
                    messagesPresenter.sendMainRequest();
        }
    }
}
