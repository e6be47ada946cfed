/*
 * Drives the friend and group chat screens end to end. It signs users up, opens chat activities
 * with Robolectric, and sends and receives messages. It then checks both the rows on screen and
 * what was written under chats, created and chat_group in the database. The three tests cover a
 * friend chat up to blocking; reopening an existing chat and a destroyed screen that stops
 * listening; and a group chat with member removal, a private chat opened from it and the result
 * handed back on leaving.
 */
package com.obnevio.livegroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.friendmessages.activity.FriendMessagesActivity;
import com.obnevio.livegroup.ui.groupmessages.activity.GroupMessagesActivity;
import com.obnevio.livegroup.ui.searchgroups.request.SearchGroupsRequest;
import com.obnevio.livegroup.utils.retrofit.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends LiveGroupTestCase {

    /**
     * Waits until the adapter reports count rows and that many are laid out as children, so
     * holders at every position can be looked up afterwards.
     */
    private static RecyclerView waitForMessages(final Activity chat, final int count) throws Exception {
        final RecyclerView list = chat.findViewById(R.id.rcvChat);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    private static void send(Activity chat, String text) {
        type(chat.findViewById(R.id.etUserInput), text);
        click(chat.findViewById(R.id.imgBtnSendMsg));
    }

    private static String messageText(RecyclerView list, int position) {
        // The holder exists only while its row is laid out, which waitForMessages ensures before
        // this is called.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvMessage)).getText().toString();
    }

    private static String sender(RecyclerView list, int position) {
        TextView sender = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvMessageSender);
        // Returns null when the row has no sender label, which the tests expect for the signed-in
        // user's own messages.
        return sender == null ? null : sender.getText().toString();
    }

    /** A message from that user stored without the sender's info, last in the chat. */
    private static void postMessageWithoutSenderInfo(String chatId, String senderId) {
        Map<String, Object> message = new HashMap<>();
        message.put("message_text", "who am i");
        message.put("sender_id", senderId);
        message.put("created_at", "2026-12-13 10:00:00");
        // The key '~' sorts after every character used in pushed keys, which is what keeps this
        // message at the end.
        FirebaseDatabase.getInstance().write("chats/" + chatId + "/messages/~last", message);
    }

    private static FriendMessagesActivity openFriendChat(String friendId) {
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // live and listening when it is returned.
        return Robolectric.buildActivity(FriendMessagesActivity.class,
                new Intent().putExtra("friendId", friendId)).setup().get();
    }

    @Test
    public void chatsWithAFriendSendsTextAndImagesAndBlocksThem() throws Exception {
        String bob = signUp("bob", "bob@example.com");
        String ann = signUp("ann", "ann@example.com");
        FriendMessagesActivity chat = openFriendChat(bob);
        idle();
        // Opening a chat with the friend while the other user is signed in records the chat under
        // created for both users, each entry naming the other.
        Map<?, ?> chats = (Map<?, ?>) db("created/" + ann + "/chats");
        String chatId = (String) chats.keySet().iterator().next();
        assertEquals(bob, chats.get(chatId));
        assertEquals(ann, ((Map<?, ?>) db("created/" + bob + "/chats")).get(chatId));
        // The screen publishes the open chat's id in a static field.
        assertEquals(chatId, FriendMessagesActivity.currentChatId);

        send(chat, "hi bob");
        RecyclerView list = waitForMessages(chat, 1);
        assertEquals("hi bob", messageText(list, 0));
        assertNull(sender(list, 0));
        String sentId = (String) ((Map<?, ?>) db("chats/" + chatId + "/messages")).keySet().iterator().next();
        // The signed-in user's participant entry holds the key of the newest message shown to
        // them, here their own.
        assertEquals(sentId, db("chats/" + chatId + "/participants/" + ann));

        postMessage(chatId, bob, "bob", "hi ann");
        waitForMessages(chat, 2);
        assertEquals("hi ann", messageText(list, 1));
        assertEquals("bob", sender(list, 1));

        // The upload button starts the crop screen and answerCrop supplies its result, which the
        // chat sends as a third message showing an image.
        click(chat.findViewById(R.id.imgBtnUploadImg));
        answerCrop(chat);
        waitForMessages(chat, 3);
        View image = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvMessageImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        click(image);
        // Tapping the image opens a viewer dialog, which back closes.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.onBackPressed();
        assertFalse(viewer.isShowing());

        RecyclerView.ViewHolder received = list.findViewHolderForAdapterPosition(1);
        click(received.itemView);
        // Blocking from the friend's message writes true under blocked/<sender id> and names the
        // sender in the toast.
        chooseMenuItem(received, received.itemView, R.menu.menu_friend_block_selected, R.id.menuItemBlock);
        assertEquals(true, db("chats/" + chatId + "/blocked/" + bob));
        assertEquals("bob is now blocked", ShadowToast.getTextOfLatestToast());

        // a message stored without its sender's info still blocks its sender
        postMessageWithoutSenderInfo(chatId, "dave");
        waitForMessages(chat, 4);
        received = list.findViewHolderForAdapterPosition(3);
        chooseMenuItem(received, received.itemView, R.menu.menu_friend_block_selected, R.id.menuItemBlock);
        assertEquals(true, db("chats/" + chatId + "/blocked/dave"));
        // With no sender info, the toast says Friend instead of a name.
        assertEquals("Friend is now blocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopeningAChatFindsTheOneThereIsAndAClosedChatHearsNoMore() throws Exception {
        String bob = signUp("bob", "bob@example.com");
        String ann = signUp("ann", "ann@example.com");
        String chatId = friendChat(ann, bob);
        String last = postMessage(chatId, bob, "bob", "hi ann");

        ActivityController<FriendMessagesActivity> closed = Robolectric.buildActivity(FriendMessagesActivity.class,
                new Intent().putExtra("friendId", bob)).setup();
        waitForMessages(closed.get(), 1);
        // Opening the screen for a friend chat that already exists adds no second entry under
        // created.
        assertEquals(1, ((Map<?, ?>) db("created/" + ann + "/chats")).size());
        assertEquals(last, db("chats/" + chatId + "/participants/" + ann));
        closed.pause().stop().destroy();
        postMessage(chatId, bob, "bob", "still there?");
        waitForMessages(openFriendChat(bob), 2);
        // After full teardown the old screen's list stays at one row while a fresh screen sees
        // both messages, so the destroyed screen's listener was removed.
        assertEquals(1, ((RecyclerView) closed.get().findViewById(R.id.rcvChat)).getAdapter().getItemCount());

        // The user signed up last creates the group, and the same reopen and teardown checks then
        // run on a group chat.
        signUp("carl", "carl@example.com");
        GroupInfo group = createGroup("cooks", "public", null);
        String groupChatId = groupChat(group.getGroup_id());
        postMessage(groupChatId, bob, "bob", "soup?");
        ActivityController<GroupMessagesActivity> closedGroup = Robolectric.buildActivity(GroupMessagesActivity.class,
                new Intent().putExtra("groupInfo", group)).setup();
        waitForMessages(closedGroup.get(), 1);
        // A group's chat id is stored under chat_group/<group id>.
        assertEquals(groupChatId, db("chat_group/" + group.getGroup_id()));
        closedGroup.pause().stop().destroy();
        postMessage(groupChatId, bob, "bob", "anyone?");
        waitForMessages(Robolectric.buildActivity(GroupMessagesActivity.class,
                new Intent().putExtra("groupInfo", group)).setup().get(), 2);
        assertEquals(1, ((RecyclerView) closedGroup.get().findViewById(R.id.rcvChat)).getAdapter().getItemCount());
    }

    @Test
    public void chatsInAGroupWhereTheAdminRemovesAMemberAndAnyoneOpensAPrivateChat() throws Exception {
        String bob = signUp("bob", "bob@example.com");
        signUp("ann", "ann@example.com");
        GroupInfo group = createGroup("hikers", "public", null);
        // The second user joins while signed in as themselves, then the group's creator acts
        // again.
        signInAs("bob@example.com");
        joinGroup(group, null);
        signInAs("ann@example.com");

        // The screen hands groupPosition and requestCode back when it closes, as the last
        // assertions check.
        GroupMessagesActivity chat = Robolectric.buildActivity(GroupMessagesActivity.class,
                new Intent().putExtra("groupInfo", group).putExtra("groupPosition", 0).putExtra("requestCode", 18)).setup().get();
        idle();
        String chatId = (String) db("chat_group/" + group.getGroup_id());
        // Opening the screen creates the group's chat and flags it with group true.
        assertEquals(true, db("chats/" + chatId + "/group"));
        postMessage(chatId, bob, "bob", "hello all");
        send(chat, "welcome bob");
        RecyclerView list = waitForMessages(chat, 2);
        assertEquals("bob", sender(list, 0));
        assertEquals("welcome bob", messageText(list, 1));
        assertNull(sender(list, 1));

        click(chat.findViewById(R.id.imgBtnUploadImg));
        answerCrop(chat);
        waitForMessages(chat, 3);
        // The third stored message's text is the uploaded image's Firebase Storage download
        // address.
        assertTrue(((String) ((Map<?, ?>) ((Map<?, ?>) db("chats/" + chatId + "/messages")).values().toArray()[2])
                .get("message_text")).startsWith("https://firebasestorage.googleapis.com/"));

        RecyclerView.ViewHolder bobsMessage = list.findViewHolderForAdapterPosition(0);
        // In the admin menu, Chat starts a friend chat with the message's sender, passed as
        // friendId.
        chooseMenuItem(bobsMessage, bobsMessage.itemView, R.menu.menu_group_admin_selected, R.id.menuItemChat);
        assertEquals(bob, shadowOf(chat).getNextStartedActivity().getStringExtra("friendId"));

        chooseMenuItem(bobsMessage, bobsMessage.itemView, R.menu.menu_group_admin_selected, R.id.menuItemDeleteUser);
        // Removing a user asks for confirmation first.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        waitForToast("this user has been removed");
        // The search API, queried as the removed user, then reports them as no longer a member.
        assertFalse(ApiClient.getClient().create(SearchGroupsRequest.class).getGroups(bob, "groups", "hikers")
                .execute().body().getData().getGroups().get(0).isMember());

        // a message stored without its sender's info shows, and still blocks its sender
        postMessageWithoutSenderInfo(chatId, "dave");
        waitForMessages(chat, 4);
        RecyclerView.ViewHolder bareMessage = list.findViewHolderForAdapterPosition(3);
        // Blocking works from a message with no sender info, keyed by its sender_id.
        chooseMenuItem(bareMessage, bareMessage.itemView, R.menu.menu_group_admin_selected, R.id.menuItemBlock);
        assertEquals(true, db("chats/" + chatId + "/blocked/dave"));

        chat.onBackPressed();
        // Back sets the result code to the requestCode extra and returns groupPosition in the
        // result intent.
        assertEquals(18, shadowOf(chat).getResultCode());
        assertEquals(0, shadowOf(chat).getResultIntent().getIntExtra("groupPosition", -1));
    }
}
