/*
 * Backs a one-to-one chat with Firebase Realtime Database and Storage. checkChatCreatedBefore has
 * to run first: it looks up the friend in the current user's created chats and either reuses that
 * chat id or writes a new chat into both users' lists, then attaches a listener that turns each
 * stored message into a view update. The chatID it sets is used by sending, uploading, blocking
 * and reading, and sending and uploading report an error while it is still null. After each sent
 * message, and once when listening starts, the user's participant entry is set to the newest
 * message id.
 */
package com.obnevio.livegroup.ui.friendmessages.presenter;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.ui.friendmessages.ivp.FriendMessages;
import com.obnevio.livegroup.utils.UserManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FriendMessagesPresenter implements FriendMessages.Presenter {

    private FriendMessages.View iView;
    /**
     * Null until the chat lookup finishes; then it is either the key of an existing chat entry or
     * a freshly pushed key.
     */
    private String chatID;
    /**
     * Kept together with the listener so removeMessagesListener detaches it from the same
     * reference it was added to.
     */
    private DatabaseReference messagesRef;
    private ChildEventListener messagesListener;

    public FriendMessagesPresenter(FriendMessages.View iView) {
        this.iView = iView;
    }

    @Override
    public void checkChatCreatedBefore(final String friendId) {
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Needs a signed-in user; every database path here is keyed by this uid.
        final String myId = currentUser.getUid();

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("created/");
        // A single read of created/<myId>/chats, which maps each chat id to the other
        // participant's id.
        myRef.child(myId).child("chats").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // For example, if the snapshot holds {k1: "u2"} and friendId is "u2", chatID
                // becomes k1 and the existing messages are read; otherwise a new chat is written.
                if (!isChatCreated(friendId, dataSnapshot)) {
                    createNewChatWithFriend(myId, friendId);
                } else {
                    getMessagesWithFriend();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                iView.showError(databaseError.getMessage());
            }
        });
    }

    /**
     * The first child whose value equals friendId wins, and as a side effect chatID is set and
     * passed to the view.
     */
    private boolean isChatCreated(String friendId, DataSnapshot dataSnapshot) {
        for (DataSnapshot mChild : dataSnapshot.getChildren()) {
            String value = mChild.getValue(String.class);
            if (value != null && value.equals(friendId)) {
                chatID = mChild.getKey();
                iView.setCurrentChatId(chatID);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes created/<me>/chats/<id> = friend, created/<friend>/chats/<id> = me, both users under
     * chats/<id>/participants, and chats/<id>/group = false. None of these writes is awaited
     * before listening starts.
     */
    private void createNewChatWithFriend(String myId, String friendId) {

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        //store a reference to  created chats of the current user
        DatabaseReference myRef = database.getReference("created").child(myId).child("chats");

        //store a reference to  created chats of the friend
        DatabaseReference fRef = database.getReference("created").child(friendId).child("chats");

        //store a reference to the path of newly  created chats
        chatID = myRef.push().getKey();
        // push() makes a unique, time-ordered key on the client without writing anything, and that
        // key becomes the chat id.
        iView.setCurrentChatId(chatID);
        //add the friend to the created Chat
        Map<String, Object> mMap = new HashMap<>();
        mMap.put(chatID, friendId);
        myRef.updateChildren(mMap);// add it to created chats of the current user table


        Map<String, Object> fMap = new HashMap<>();
        fMap.put(chatID, myId);
        fRef.updateChildren(fMap);// add it to created chats of the friend table

        //storing information of the created chat

        //store a reference to the created chat
        DatabaseReference myChat = database.getReference("chats").child(chatID);

        //store a reference to the list of creator and participators of the chat
        DatabaseReference participantsRef = myChat.child("participants");
        Map<String, Object> partMap = new HashMap<>();
        // The empty strings hold the place of the last-read message id that updateParticipants
        // writes later.
        partMap.put(myId, "");
        partMap.put(friendId, "");
        participantsRef.updateChildren(partMap); // add the participators


        DatabaseReference groupRef = myChat.child("group");
        groupRef.setValue(false); // false for say no group

        getMessagesWithFriend();
    }


    @Override
    public void sendNewMsg(String msgText, String friendId) {

        // A null chatID means the lookup has not finished or has failed.
        if (chatID != null) {
            // Blank or whitespace-only text is dropped without any message.
            if (msgText != null && msgText.trim().length() > 0) {
                final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                String myId = currentUser.getUid();

                //store a reference to the chat
                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("chats").child(chatID);
                // This local variable hides the field, so the listener's reference is untouched.
                DatabaseReference messagesRef = myRef.child("messages");

                //store a reference to the new message
                String newMsgId = messagesRef.push().getKey();
                Message messageInfo = new Message();
                messageInfo.setMessage_text(msgText);
                messageInfo.setSender_id(myId);
                // The sender's profile is stored inside the message so receivers can show a name
                // and avatar without another lookup.
                messageInfo.setSender(UserManager.getInstance().getCurrentUserInfo());
                messageInfo.setNotified(false);
                // The message is not added to the view here; the child listener fires for this
                // local write and adds it from there.
                messagesRef.child(newMsgId).setValue(messageInfo);


                //updating the participants node list with last read message id
                DatabaseReference participantsRef = myRef.child("participants");
                // The sender's own participant entry is set to this message id, which marks it as
                // the last one read.
                updateParticipants(newMsgId, participantsRef);
            }
        } else
            iView.showError("failed to create chat , try again later");
    }

    @Override
    public void uploadImg(Uri file, final String friendId) {
        if (chatID != null) {
            // The dialog stays up until the failure or success listener hides it.
            iView.showProgressDialog();
            // Create a storage reference from our app
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();

            //create a path to image
            StorageReference riversRef = storageRef.child("chat_image/" + chatID + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");

            // The object is stored under chat_image/<chatID>/ and named after the current time in
            // milliseconds.
            UploadTask uploadTask = riversRef.putFile(file);

            // Register observers to listen for when the upload is done or if it fails
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    iView.showError(exception.getMessage());
                    iView.hideProgressDialog();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    iView.hideProgressDialog();
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    // The URL goes out as an ordinary text message, which the adapter recognises
                    // by its Firebase Storage prefix and shows as an image.
                    sendNewMsg(downloadUrl.toString(), friendId);
                }
            });
        } else
            iView.showError("failed to create chat , try again later");
    }

    @Override
    public void blockFriend(String friendId) {
        //store a reference to the chat
        DatabaseReference blockedRef = FirebaseDatabase.getInstance().getReference("chats").child(chatID).child("blocked");

        //add friend to blocked
        Map<String, Object> partMap = new HashMap<>();
        // Stores friendId: true under chats/<chatID>/blocked; updateChildren merges it with
        // entries already there.
        partMap.put(friendId, true);
        blockedRef.updateChildren(partMap);
    }

    private void getMessagesWithFriend() {

        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final String myId = currentUser.getUid();

        //store a reference to all chats
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("chats/");

        //store a reference to the chat to listen for new message
        //add it to the listener
        messagesRef = myRef.child(chatID).child("messages");
        // Firebase calls onChildAdded once for each stored message in key order and then for each
        // new one, so the view gets the history first and then live messages.
        messagesListener = messagesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                if (dataSnapshot.getValue() != null) {
                    Message newMessage = dataSnapshot.getValue(Message.class);
                    if (newMessage != null) {

                        // Set only on the local object so the adapter can pick the sent or
                        // received layout.
                        newMessage.setUserSender(myId.equals(newMessage.getSender_id()));
                        iView.addNewMessage(newMessage);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                iView.showError(databaseError.getMessage());
            }
        });


        // Runs right after the listener is attached and marks the chat's newest existing message
        // as read.
        getLastMsgId();
    }

    @Override
    public void removeMessagesListener() {
        // The guard covers a screen closed before the lookup ever attached a listener.
        if (messagesListener != null)
            messagesRef.removeEventListener(messagesListener);
    }

    private void getLastMsgId() {

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("chats").child(chatID);
        final DatabaseReference messagesRef = myRef.child("messages");
        final DatabaseReference participantsRef = myRef.child("participants");

        // Push keys sort by creation time, so ordering by key and keeping the last one gives the
        // newest message; an empty chat returns no children and nothing is updated.
        Query lastQuery = messagesRef.orderByKey().limitToLast(1);

        lastQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    updateParticipants(child.getKey(), participantsRef);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void updateParticipants(String messageId, DatabaseReference participantsRef) {
        //adding last message id to participants
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> partMap = new HashMap<>();
        partMap.put(user.getUid(), messageId);
        // updateChildren merges, so only the current user's entry changes and the other
        // participant's entry is kept.
        participantsRef.updateChildren(partMap);
    }

}
