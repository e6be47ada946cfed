/*
 * Turns incoming push data messages into system notifications that open a chat screen.
 * onMessageReceived reads the sender id and optional group JSON into fields, picks a group or
 * one-to-one target, and builds a one-shot PendingIntent whose request code is a fresh id from the
 * counter. sendNotification then reads those same fields, so each message must be handled fully
 * before the next overwrites them. Consecutive messages from one sender update a single
 * notification instead of stacking new ones. After posting, a broadcast announces that a
 * notification arrived.
 */
package com.obnevio.livegroup.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.ui.friendmessages.activity.FriendMessagesActivity;
import com.obnevio.livegroup.ui.groupmessages.activity.GroupMessagesActivity;
import com.obnevio.livegroup.ui.home.activity.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    /**
     * newNotificationId is the id reserved for the message being handled; currentNotificationId
     * and notificationSenderId remember the notification last posted and whose it was.
     */
    private int newNotificationId,currentNotificationId;
    private String notificationSenderId,dataSenderId,dataGroupInfo;
    private final String TAG_GROUP_INFO="group",TAG_CHAT_ID="chatId",TAG_SENDER_ID="sender_id",TAG_MESSAGE="message_text";
    /**
     * Per service instance and starting at zero, so the first id handed out is 1.
     */
    private AtomicInteger notificationIdCounter=new AtomicInteger(0);


    public int getNotificationId() {
        return notificationIdCounter.incrementAndGet();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "Message Received");
        Map<String,String> mMap=remoteMessage.getData();
        // Messages with no data payload are ignored: nothing is posted or broadcast.
        if(mMap!=null&&mMap.size()>0){
            Log.d(TAG,mMap.toString());
            dataSenderId=mMap.get(TAG_SENDER_ID);
            dataGroupInfo=mMap.get(TAG_GROUP_INFO);
            // A data payload without a group entry is treated as a one-to-one chat message.
            if(dataGroupInfo==null) {
                // skip the notification when the chat it belongs to is already open
                if(FriendMessagesActivity.currentChatId==null||!FriendMessagesActivity.currentChatId.equals(mMap.get(TAG_CHAT_ID))) {
                    sendNotification(getFriendIntent(dataSenderId),mMap);
                }
            }else{
                sendNotification(getGroupNotificationIntent(),mMap);
            }
        }
    }

    private PendingIntent getGroupNotificationIntent() {
        Intent backIntent=new Intent(this,GroupMessagesActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.putExtra("groupInfo",getGroupInfo());
        // Each call consumes a counter value, even when the notification later reuses an earlier
        // id.
        newNotificationId=getNotificationId();
        // Using the new id as the request code keeps each PendingIntent distinct, so extras from
        // earlier messages are not carried over.
        return PendingIntent.getActivities(this,newNotificationId,new Intent[]{backIntent},PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent getFriendIntent(String dataSenderId) {
        Intent backIntent=new Intent(this,FriendMessagesActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.putExtra("friendId",dataSenderId);
        newNotificationId=getNotificationId();
        return PendingIntent.getActivities(this,newNotificationId,new Intent[]{backIntent},PendingIntent.FLAG_ONE_SHOT);
    }

    private void sendNotification(PendingIntent backIntent,Map<String,String> mMap) {
        NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(getSenderName(mMap.get("sender")));
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        // A message without text shows none.
        String msgInfo=mMap.get("message_text")!=null?mMap.get("message_text"):"";
        // Content that is a Firebase Storage download link is shown as a fixed label instead of
        // the raw URL; other text is parsed as HTML.
        if(msgInfo.startsWith("https://firebasestorage.googleapis.com/")){
            mBuilder.setContentText("Image File");
        }else{
            mBuilder.setContentText(Html.fromHtml(msgInfo));
        }
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(backIntent);
        TaskStackBuilder stackBuilder=TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        NotificationManager mNotificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // messages from the same sender as the last notification replace it
        if(notificationSenderId!=null&&notificationSenderId.equals(dataSenderId)){
            mNotificationManager.notify(currentNotificationId,mBuilder.build());
        }else{
            mNotificationManager.notify(newNotificationId,mBuilder.build());
            currentNotificationId=newNotificationId;
            notificationSenderId=dataSenderId;
        }
        sendFriendNotificationBroadCast();
    }

    private void sendFriendNotificationBroadCast(){
        Intent intent=new Intent();
        intent.setAction("com.obnevio.livegroup.FRIEND_NOTIFICATION_RECEIVER");
        sendBroadcast(intent);
    }

    private String getSenderName(String senderInfoStr){
        Gson gson=new Gson();
        // The sender field is expected to be JSON for UserLiveChatInfo; if it is missing, fromJson
        // returns null and the notification has no title.
        UserLiveChatInfo userLiveChatInfo=gson.fromJson(senderInfoStr,UserLiveChatInfo.class);
        return userLiveChatInfo!=null?userLiveChatInfo.getUsername():null;
    }

    private GroupInfo getGroupInfo(){
        Gson gson=new Gson();
        // Reads the field set by onMessageReceived, so it reflects only the message currently
        // being handled.
        return gson.fromJson(dataGroupInfo,GroupInfo.class);
    }
}
