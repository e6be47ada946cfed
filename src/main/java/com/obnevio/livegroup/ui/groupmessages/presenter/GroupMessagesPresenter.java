/*
 * Runs one group chat against Firebase. checkChatCreatedBefore must come first: it looks up the
 * group's chat id in chat_group/{groupId}, creates chats/{newKey} and that mapping when none
 * exists, and only then starts the message listener. The resolved id is kept in chatID, which
 * sendNewMsg, uploadImg and blockMember read; until it is set, sends and uploads report an error
 * instead. New messages are pushed under chats/{chatID}/messages, and each send and each chat
 * opening writes a latest message key into chats/{chatID}/participants/{uid}. Images are uploaded
 * to Firebase Storage first and then sent as a message whose text is the download URL.
 */
package com.obnevio.livegroup.ui.groupmessages.presenter;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.ui.groupmessages.ivp.GroupMessages;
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

public class GroupMessagesPresenter implements GroupMessages.Presenter {

    private GroupMessages.View groupMessageView;
    /**
     * Id of the chat under chats/ that belongs to the current group; null until the lookup or
     * creation started by checkChatCreatedBefore has completed.
     */
    private String chatID;
    /**
     * Kept alongside messagesListener so that removeMessagesListener can detach the listener from
     * the same reference it was added to.
     */
    private DatabaseReference messagesRef;
    private ChildEventListener messagesListener;


    public GroupMessagesPresenter(GroupMessages.View groupMessageView) {
        this.groupMessageView = groupMessageView;
    }


    @Override
    public void checkChatCreatedBefore(final String groupId) {
        DatabaseReference myRef = FirebaseDatabase
                .getInstance()
                .getReference("chat_group/");


        // One-shot read: the stored value is the chat id string, and a missing node means the
        // group has no chat yet.
        myRef.child(groupId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() == null) {
                            createNewChatForGroup(groupId);
                        } else {
                            chatID = dataSnapshot.getValue(String.class);
                            getMessagesWithFriend();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        groupMessageView.showError(databaseError.getMessage());
                    }
                });

    }

    private void createNewChatForGroup(String groupId) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("chats");
        // push() generates a fresh, time-ordered unique key on the client, so the chat id is known
        // before anything is written.
        chatID =   myRef.
                push().getKey();

        DatabaseReference groupRef = database
                .getReference("chats")
                .child(chatID)
                .child("group");

        // Writing the group flag is what creates the chats/{chatID} node; the push key alone
        // stores nothing.
        groupRef.setValue(true);

        DatabaseReference groupChat = database
                .getReference("chat_group");

        // Links the group to the new chat, so later lookups in checkChatCreatedBefore find it
        // instead of creating another one.
        groupChat.child(groupId).setValue(chatID);

        getMessagesWithFriend();

    }

    @Override
    public void sendNewMsg(String msgText, String groupId) {
        // chatID is only set inside the asynchronous lookup callback, so a send made before that
        // callback has run falls through to the error branch.
        if (chatID != null) {
            // Null, empty and whitespace-only text is ignored without any error; for example "   "
            // trims to length 0 and nothing is sent.
            if (msgText != null && msgText.trim().length() > 0) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                String myId  = currentUser.getUid();

                DatabaseReference myRef = FirebaseDatabase
                        .getInstance()
                        .getReference("chats")
                        .child(chatID);
                DatabaseReference messagesRef = myRef.child("messages");

                // The key is generated first so that one id serves both as the message node name
                // and as the participant's last-message marker below.
                String newMsgId = messagesRef.push().getKey();

                // create and send msg
                Message messageInfo = new Message();
                messageInfo.setMessage_text(msgText);
                messageInfo.setSender_id(myId);
                messageInfo.setSender(UserManager.getInstance().getCurrentUserInfo());
                messageInfo.setNotified(false);
                messagesRef.child(newMsgId).setValue(messageInfo);

                // Stores this message's key under the sender's uid, overwriting the key that was
                // there before.
                DatabaseReference participantsRef = myRef.child("participants");

                // update participants
                updateParticipants(newMsgId, participantsRef);

            }
        } else {
            groupMessageView.showError("failed to create chat , try again later");
        }

    }

    @Override
    public void uploadImg(Uri file, final String groupId) {
        if (chatID != null) {
            groupMessageView.showProgressDialog();

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            // The file name is the current time in milliseconds inside a per-chat folder, so two
            // uploads to the same chat get the same name only if they start in the same
            // millisecond.
            StorageReference riversRef = storageRef.child("chat_image/" + chatID + "/"
                    + Calendar.getInstance().getTimeInMillis() + ".jpg");
            // The upload runs asynchronously; the progress dialog shown above stays visible until
            // one of the two listeners below hides it.
            UploadTask uploadTask = riversRef.putFile(file);

            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    groupMessageView.showError(exception.getMessage());
                    groupMessageView.hideProgressDialog();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // send the uploaded image url as a message
                    groupMessageView.hideProgressDialog();
                    // The download URL becomes the message text; MessagesAdapter shows such texts
                    // as "Image File" because they start with the Firebase Storage host.
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    // Goes through the same path as a typed message, so the chatID check and the
                    // participant update apply to images too.
                    sendNewMsg(downloadUrl.toString(), groupId);
                }
            });
        } else {
            groupMessageView.showError("failed to create chat , try again later");
        }
    }

    @Override
    public void blockMember(String memberId) {
        DatabaseReference blockedRef = FirebaseDatabase
                .getInstance()
                .getReference("chats")
                .child(chatID)
                .child("blocked");
        // updateChildren merges only the given key, so members blocked earlier stay in
        // chats/{chatID}/blocked.
        Map<String,Object> partMap = new HashMap<>();
        partMap.put(memberId,true);
        blockedRef.updateChildren(partMap);
    }

    /**
     * Each call adds a new child listener, kept until removeMessagesListener, so calling this twice
     * would deliver every message twice. onChildAdded first replays all existing messages, then
     * reports new ones.
     */
    private void getMessagesWithFriend() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final String myId  = currentUser.getUid();


        DatabaseReference myRef = FirebaseDatabase
                .getInstance()
                .getReference("chats/");



        // The reference and the listener are both stored so that removeMessagesListener can detach
        // them later.
        messagesRef = myRef.child(chatID).child("messages");
        messagesListener = messagesRef
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                        if (dataSnapshot.getValue() != null) {
                            Message newMessage = dataSnapshot.getValue(Message.class);
                            if (newMessage != null) {
                                // Flags messages whose sender id equals the signed-in user's uid,
                                // so the view can tell the user's own messages apart from others'.
                                newMessage.setUserSender(myId.equals(newMessage.getSender_id()));
                                groupMessageView.addNewMessage(newMessage);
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
                        groupMessageView.showError(databaseError.getMessage());
                    }
                });

        // Reads the newest message key once, independently of the listener's replay of existing
        // messages.
        getLastMsgId();

    }

    @Override
    public void removeMessagesListener() {
        // messagesListener stays null until getMessagesWithFriend has run, so calling this before
        // the chat id is resolved does nothing.
        if (messagesListener != null)
            messagesRef.removeEventListener(messagesListener);
    }

    private void getLastMsgId() {
        DatabaseReference myRef = FirebaseDatabase
                .getInstance()
                .getReference("chats")
                .child(chatID);
        DatabaseReference messagesRef = myRef.child("messages");

        final DatabaseReference participantsRef = myRef.child("participants");

        // Push keys sort by creation time, so ordering by key and keeping only the last one yields
        // the newest message; on an empty chat the loop runs zero times and participants is left
        // untouched.
        Query lastQuery = messagesRef.orderByKey().limitToLast(1);
        lastQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                   updateParticipants(child.getKey(),participantsRef);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sets participants/{uid} to messageId for the signed-in user, replacing only that user's
     * previous value and leaving other users' entries as they are.
     */
    private void updateParticipants(String messageId, DatabaseReference participantsRef) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String,Object> partMap = new HashMap<>();
        partMap.put(user.getUid(),messageId);
        participantsRef.updateChildren(partMap);
    }

}
