/*
 * Loads the user's chat list page by page and keeps each row's online flag live from the realtime
 * database. getMessagesData follows the same first-load versus later-page rules as the groups
 * loader. Once rows exist, getUsersOnlineStates attaches one listener per row and pushes the list
 * back to the view on each change; the listeners are kept in a map so a new list or
 * cancelMainRequest can detach them all first.
 */
package com.obnevio.livegroup.ui.home.presenter;

import android.util.Log;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.base.dto.UserMessages;
import com.obnevio.livegroup.ui.home.ivp.Messages;
import com.obnevio.livegroup.ui.home.request.MessagesRequest;
import com.obnevio.livegroup.ui.home.response.MessagesResponse;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesPresenter implements Messages.Presenter {
    private Messages.View messagesView;
    /**
     * Latest chat-list call, kept so cancelMainRequest can cancel it.
     */
    private Call<MessagesResponse> groupsResponseCall;
    /** The online listeners of the list shown now, each with the reference it listens on. */
    private Map<ValueEventListener, DatabaseReference> onlineListeners = new HashMap<>();

    public MessagesPresenter(Messages.View messagesView) {
        this.messagesView = messagesView;
    }

    @Override
    public void getMessagesData(int offset) {
        messagesView.hideErrorMsg();
        // The dialog appears only for offset exactly 0, while the branches below treat every
        // offset of 0 or less as a first load.
        if (offset == 0)
            messagesView.showProgressDialog();
        MessagesRequest messagesRequest = ApiClient.getClient().create(MessagesRequest.class);
        // Needs a signed-in user, since getCurrentUser() returns null otherwise.
        groupsResponseCall = messagesRequest.getMessages(String.valueOf(offset), FirebaseAuth.getInstance().getCurrentUser().getUid());
        groupsResponseCall.enqueue(new Callback<MessagesResponse>() {
            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                messagesView.hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getCode() == 200) {
                        if (offset <= 0)
                            messagesView.setMessagesData(response.body());
                        else
                            messagesView.updateMessagesData(response.body());
                    } else if (response.body() != null && offset <= 0) {
                        messagesView.showError(response.body().getMessage());
                    } else if (offset <= 0) {
                        messagesView.showError(messagesView.getViewContext().getString(R.string.error_internet_connection));
                    }
                } else if (offset <= 0) {
                    messagesView.showError(messagesView.getViewContext().getString(R.string.error_problem_connection));
                }
            }

            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable t) {
                // Cancelled calls and failures of later pages are dropped without a message.
                if (!call.isCanceled() && offset <= 0) {
                    messagesView.hideProgressDialog();
                    messagesView.showError(t.getMessage());
                }
            }
        });
    }

    @Override
    public void getUsersOnlineStates(final List<UserMessages> userMessagesList) {
        // Detaching first keeps one listener per row: calling twice with a 10-row list leaves 10
        // listeners, not 20.
        removeOnlineListeners();
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("online");
        // Watch each chat partner's online flag and refresh the list whenever it changes
        for (int i = 0; i < userMessagesList.size(); i++) {
            // Each row needs at least one participant, and the one at index 0 is taken as the
            // partner.
            UserLiveChatInfo friend = userMessagesList.get(i).getParticipants().get(0);
            // The row itself, not its index: a deleted chat's row leaves the list.
            final UserMessages userMessages = userMessagesList.get(i);
            DatabaseReference friendRef = myRef.child(friend.getUser_id());
            // addValueEventListener returns the listener it was given, which becomes the map key,
            // with the reference stored beside it for detaching.
            onlineListeners.put(friendRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Firebase calls this once with the current value on attach, then on each
                    // change; a missing online node gives null and is skipped.
                    Boolean isOnline = (Boolean) dataSnapshot.getValue();
                    if (isOnline != null) {
                        friend.setOnline(isOnline);
                        userMessages.getParticipants().set(0, friend);
                        // The whole list goes back each time, so attaching to a 5-row list can
                        // refresh the view 5 times in a row.
                        messagesView.updateMessagesDataList(userMessagesList);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Errors are only logged; the row keeps its last known state.
                    Log.d("isOnlineError", databaseError.getMessage());
                }
            }), friendRef);
        }
    }

    /** Earlier lists' listeners would put their stale lists back on the screen. */
    private void removeOnlineListeners() {
        for (Map.Entry<ValueEventListener, DatabaseReference> listener : onlineListeners.entrySet())
            listener.getValue().removeEventListener(listener.getKey());
        // Cleared so the next list starts with an empty map.
        onlineListeners.clear();
    }

    @Override
    public void sendMainRequest() {
        messagesView.sendMainRequest(0);
    }


    @Override
    public void cancelMainRequest() {
        if (groupsResponseCall != null && !groupsResponseCall.isCanceled()) {
            groupsResponseCall.cancel();
        }
        // Online listeners stop together with the page request, so no more list refreshes arrive
        // after cancelling.
        removeOnlineListeners();
    }
}
