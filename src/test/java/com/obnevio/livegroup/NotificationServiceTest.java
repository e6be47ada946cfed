/*
 * Tests NotificationService by handing onMessageReceived data maps shaped like push payloads and
 * reading what it posted from Robolectric's ShadowNotificationManager. JUnit runs the base class's
 * startClean before startService, so each test gets a fresh service. The checks cover the title
 * and text, the activity and extras that each notification's content intent opens, how many
 * FRIEND_NOTIFICATION_RECEIVER broadcasts went out, a sender's notification being replaced, and no
 * notification for the chat already open.
 */
package com.obnevio.livegroup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.base.service.NotificationService;
import com.obnevio.livegroup.ui.friendmessages.activity.FriendMessagesActivity;
import com.obnevio.livegroup.ui.groupmessages.activity.GroupMessagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends LiveGroupTestCase {

    private NotificationService service;
    private ShadowNotificationManager notifications;

    @Before
    public void startService() {
        // Only onCreate runs; messages arrive by calling onMessageReceived directly.
        service = Robolectric.buildService(NotificationService.class).create().get();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** What the push service hands the app for a new message (a group message names its group). */
    private void push(String senderId, String senderName, String chatId, String text, GroupInfo group) {
        UserLiveChatInfo sender = new UserLiveChatInfo();
        sender.setUser_id(senderId);
        sender.setUsername(senderName);
        // The map holds only strings, so sender and group travel as Gson JSON, and group is left
        // out for a one-to-one message.
        Map<String, String> data = new HashMap<>();
        data.put("sender_id", senderId);
        data.put("sender", new Gson().toJson(sender));
        data.put("chatId", chatId);
        data.put("message_text", text);
        if (group != null) data.put("group", new Gson().toJson(group));
        // This call runs on the test thread, and the tests read the notifications right after it
        // with no wait.
        service.onMessageReceived(new RemoteMessage(data));
    }

    private Intent opens(Notification notification) {
        // This is the activity intent saved in the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private int friendNotificationBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.obnevio.livegroup.FRIEND_NOTIFICATION_RECEIVER".equals(intent.getAction())) count++;
        return count;
    }

    @Test
    public void postsFriendAndGroupNotificationsThatOpenTheirChats() {
        push("bob", "bob", "c1", "hi ann", null);
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("bob", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("hi ann", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(FriendMessagesActivity.class.getName(), opens(posted.get(0)).getComponent().getClassName());
        // A friend notification opens the sender's chat, with sender_id passed as friendId.
        assertEquals("bob", opens(posted.get(0)).getStringExtra("friendId"));

        GroupInfo group = new GroupInfo();
        group.setGroup_id("g1");
        group.setGroup_name("hikers");
        // A message text that is a Firebase Storage link is shown as "Image File".
        push("carol", "carol", "c2", "https://firebasestorage.googleapis.com/v0/b/x/o/a.jpg?alt=media", group);
        posted = notifications.getAllNotifications();
        assertEquals(2, posted.size());
        // This lookup is by notification id: bob's went under id 1 and this group's under id 2.
        Notification groupNotification = notifications.getNotification(2);
        assertEquals("Image File", shadowOf(groupNotification).getContentText().toString());
        Intent open = opens(groupNotification);
        assertEquals(GroupMessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hikers", ((GroupInfo) open.getSerializableExtra("groupInfo")).getGroup_name());
        // The group message also sent the broadcast, so two messages give two.
        assertEquals(2, friendNotificationBroadcasts());
    }

    @Test
    public void aMessageWithoutItsSenderOrTextStillPostsItsNotification() {
        // With no sender JSON and no message_text, sender_id alone still yields a notification
        // that opens bob's chat.
        Map<String, String> data = new HashMap<>();
        data.put("sender_id", "bob");
        data.put("chatId", "c1");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, notifications.size());
        assertEquals("bob", opens(notifications.getAllNotifications().get(0)).getStringExtra("friendId"));
        assertEquals(1, friendNotificationBroadcasts());
    }

    @Test
    public void aSendersNextMessageReplacesTheirNotificationAndTheOpenChatGetsNone() throws Exception {
        String bob = signUp("bob", "bob@example.com");
        // Ann signs up last and stays signed in, so she is the user who opens bob's chat.
        signUp("ann", "ann@example.com");
        push(bob, "bob", "elsewhere", "first", null);
        push(bob, "bob", "elsewhere", "second", null);
        assertEquals(1, notifications.size());
        // Both messages come from the same sender and share id 1, so the second replaced the
        // first.
        assertEquals("second", shadowOf(notifications.getNotification(1)).getContentText().toString());

        Robolectric.buildActivity(FriendMessagesActivity.class, new Intent().putExtra("friendId", bob)).setup();
        idle();
        // currentChatId is the static chat id set by the chat screen opened above.
        push(bob, "bob", FriendMessagesActivity.currentChatId, "in the open chat", null);
        assertEquals(1, notifications.size());
        assertEquals("second", shadowOf(notifications.getNotification(1)).getContentText().toString());
        // Three messages gave only two broadcasts, so the message for the open chat sent none.
        assertEquals(2, friendNotificationBroadcasts());
    }
}
