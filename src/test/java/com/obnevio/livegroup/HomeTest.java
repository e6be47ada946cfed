/*
 * Exercises the home screen under Robolectric: tab switching and the toolbar, the online flag in
 * the database, the groups and messages lists with their unread badges, row menus and deletes, the
 * friend-notification broadcast, and the profile tab's edit, log-out, password and create-group
 * actions. Each test seeds users, groups, chats and messages first, signs in the user whose view
 * is tested, then builds HomeActivity with openHome and waits on lists with waitForRows. The lists
 * carry a header row at adapter position 0, so data row n sits at adapter position n + 1. That is
 * why clicks use findViewHolderForAdapterPosition(1) for the row that rowText reads at index 0.
 */
package com.obnevio.livegroup;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.service.ClosingService;
import com.obnevio.livegroup.ui.friendmessages.activity.FriendMessagesActivity;
import com.obnevio.livegroup.ui.groupmessages.activity.GroupMessagesActivity;
import com.obnevio.livegroup.ui.creategroup.request.CreateGroupRequest;
import com.obnevio.livegroup.ui.home.activity.HomeActivity;
import com.obnevio.livegroup.ui.mygroups.activity.MyGroupsActivity;
import com.obnevio.livegroup.ui.searchfriend.activity.SearchFriendsActivity;
import com.obnevio.livegroup.ui.searchgroups.activity.SearchGroupsActivity;
import com.obnevio.livegroup.ui.start.activity.StartActivity;
import com.obnevio.livegroup.utils.retrofit.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends LiveGroupTestCase {

    /**
     * The activity from the latest openHome; the helpers below read their views from it.
     */
    private HomeActivity home;

    /**
     * Idling the main looper after setup runs the callbacks the activity posted while starting.
     */
    private HomeActivity openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private void openTab(int itemId) {
        click(home.findViewById(itemId));
    }

    private String title() {
        return home.getToolBarView().getToolbar_title().getText().toString();
    }

    /** Waits until the list shows that many rows (the header row aside). */
    private RecyclerView waitForRows(final int listId, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = home.findViewById(listId);
                // Item count minus one excludes the header row, and more children than rows means
                // the header and every row are laid out, so their view holders exist for clicks;
                // for rows = 2 the adapter must hold 3 items and the list at least 3 children.
                return list != null && list.getAdapter() != null && list.getVisibility() == View.VISIBLE
                        && list.getAdapter().getItemCount() - 1 == rows && list.getChildCount() > rows;
            }
        });
        return home.findViewById(listId);
    }

    @Test
    public void tabsSwitchTheToolbarFollowsAndTheUserIsOnlineWhileHomeLives() throws Exception {
        String uid = signUp("ann", "ann@example.com");
        openHome();
        assertEquals("Messages", title());
        // Opening home alone sets online/<uid> to true.
        assertEquals(true, db("online/" + uid));

        openTab(R.id.navigation_groups);
        assertEquals("Groups", title());
        openTab(R.id.navigation_profile);
        // The profile tab hides the toolbar, and going back to messages shows it again.
        assertEquals(View.GONE, home.getToolBarView().getVisibility());
        openTab(R.id.navigation_messages);
        assertEquals(View.VISIBLE, home.getToolBarView().getVisibility());
        assertEquals("Messages", title());

        // Home started ClosingService; creating and destroying that service is what turns the
        // online flag back to false below.
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(ClosingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ClosingService.class, service).create().destroy();
        assertEquals(false, db("online/" + uid));
    }

    @Test
    public void groupsTabListsTheUsersGroupsAndClearsTheBadgeOnReturn() throws Exception {
        // Bob creates cooks, which ann never joins; ann creates hikers, bob joins it and posts two
        // messages, so ann should see one group with two unread.
        String bob = signUp("bob", "bob@example.com");
        createGroup("cooks", "public", null);
        signUp("ann", "ann@example.com");
        GroupInfo hikers = createGroup("hikers", "public", null);
        signInAs("bob@example.com");
        joinGroup(hikers, null);
        String chatId = groupChat(hikers.getGroup_id());
        postMessage(chatId, bob, "bob", "hello");
        postMessage(chatId, bob, "bob", "anyone?");
        signInAs("ann@example.com");

        openHome();
        openTab(R.id.navigation_groups);
        RecyclerView list = waitForRows(R.id.rcvGroups, 1);
        assertEquals("hikers", rowText(list, 0, R.id.group_Name));
        // Two members: ann as creator and bob who joined.
        assertEquals("2 Members", rowText(list, 0, R.id.group_members_count));
        assertEquals("hikers talk", rowText(list, 0, R.id.group_description));
        assertEquals("2", rowText(list, 0, R.id.group_unread_count));

        // Adapter position 1 is the hikers row, the first row under the header.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupMessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hikers", ((GroupInfo) open.getSerializableExtra("groupInfo")).getGroup_name());
        GroupMessagesActivity chat = Robolectric.buildActivity(GroupMessagesActivity.class, open).setup().get();
        idle();
        chat.onBackPressed();
        // Hands the chat's result back to home as a return from it, which is what clears the
        // badge.
        shadowOf(home).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        idle();
        assertNull(rowText(list, 0, R.id.group_unread_count));
        // The group still maps to the same chat id, so opening the chat made no new one.
        assertEquals(chatId, db("chat_group/" + hikers.getGroup_id()));

        click(home.findViewById(R.id.fabSearchGroups));
        assertEquals(SearchGroupsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAdminDeletesAGroupAndAMemberLeavesOne() throws Exception {
        // Bob creates cooks and ann joins it, then ann creates hikers: ann is admin of hikers and
        // only a member of cooks.
        signUp("bob", "bob@example.com");
        GroupInfo cooks = createGroup("cooks", "public", null);
        signUp("ann", "ann@example.com");
        joinGroup(cooks, null);
        GroupInfo hikers = createGroup("hikers", "public", null);
        openHome();
        openTab(R.id.navigation_groups);
        RecyclerView list = waitForRows(R.id.rcvGroups, 2);

        // Position 2 is hikers, the second group row; an admin's row offers the delete menu.
        RecyclerView.ViewHolder hikersRow = list.findViewHolderForAdapterPosition(2);
        click(hikersRow.itemView.findViewById(R.id.img3DotsGroup));
        chooseMenuItem(hikersRow, hikersRow.itemView, R.menu.menu_remove_group, R.id.menuItemDeleteGroup);
        // Confirms the delete in the dialog the menu item opened.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        waitForRows(R.id.rcvGroups, 1);
        assertEquals("cooks", rowText(list, 0, R.id.group_Name));

        // A member's row offers the exit menu instead of delete.
        RecyclerView.ViewHolder cooksRow = list.findViewHolderForAdapterPosition(1);
        click(cooksRow.itemView.findViewById(R.id.img3DotsGroup));
        chooseMenuItem(cooksRow, cooksRow.itemView, R.menu.menu_exit_group, R.id.menuItemExitGroup);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        waitForRows(R.id.rcvGroups, 0);

        // the server agrees: both groups are gone from the list when it loads again
        openTab(R.id.navigation_messages);
        // Switching away and back reloads the groups from the server.
        openTab(R.id.navigation_groups);
        waitForRows(R.id.rcvGroups, 0);
        // The deleted group can no longer be found for its creator.
        assertNull(findMyGroup(hikers.getCreated_uid(), "hikers"));
    }

    @Test
    public void messagesTabListsChatsOpensThemAndShowsTheNewestMessageOnReturn() throws Exception {
        // Ann has two chats: bob sent two messages, the second a Firebase Storage link, and
        // carol's chat holds ann's own message and records ann as blocked; bob is marked online.
        String carol = signUp("carol", "carol@example.com");
        String bob = signUp("bob", "bob@example.com");
        String ann = signUp("ann", "ann@example.com");
        String withBob = friendChat(ann, bob);
        postMessage(withBob, bob, "bob", "hi ann");
        postMessage(withBob, bob, "bob", "https://firebasestorage.googleapis.com/v0/b/x/o/cat.jpg?alt=media");
        String withCarol = friendChat(ann, carol);
        postMessage(withCarol, ann, "ann", "stop");
        FirebaseDatabase.getInstance().write("chats/" + withCarol + "/blocked/" + ann, true);
        FirebaseDatabase.getInstance().write("online/" + bob, true);

        openHome();
        // Carol's chat, the last one written to, is the first row.
        final RecyclerView list = waitForRows(R.id.rcvMyMessages, 2);
        assertEquals("carol", rowText(list, 0, R.id.tvUserName));
        assertEquals("bob", rowText(list, 1, R.id.tvUserName));
        // A last message that is a Firebase Storage link shows as the words "Image File".
        assertEquals("Image File", rowText(list, 1, R.id.tvLastMsg));
        assertEquals("2", rowText(list, 1, R.id.messages_unread_count));
        // The online dot on bob's row, at adapter position 2, uses the green drawable because
        // online/<bob> is true.
        assertEquals(R.drawable.oval_online_green, shadowOf(list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.imgFriendState).getBackground()).getCreatedFromResId());

        // Ann is blocked in carol's chat, so clicking that row starts no activity.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        assertNull(shadowOf(home).getNextStartedActivity());

        click(list.findViewHolderForAdapterPosition(2).itemView);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(bob, open.getStringExtra("friendId"));
        final FriendMessagesActivity chat = Robolectric.buildActivity(FriendMessagesActivity.class, open).setup().get();
        // Waits for both of bob's messages to load before typing the reply.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) chat.findViewById(R.id.rcvChat)).getAdapter().getItemCount() == 2;
            }
        });
        type(chat.findViewById(R.id.etUserInput), "see you");
        click(chat.findViewById(R.id.imgBtnSendMsg));
        idle();
        chat.onBackPressed();
        shadowOf(home).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        idle();
        // After the return, bob's row shows the reply as its last message and no unread badge.
        assertEquals("see you", rowText(list, 1, R.id.tvLastMsg));
        assertNull(rowText(list, 1, R.id.messages_unread_count));

        click(home.findViewById(R.id.fabSearchFriends));
        assertEquals(SearchFriendsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBlockedChatShowsAToastAndTheListReloadsOnAFriendNotification() throws Exception {
        String bob = signUp("bob", "bob@example.com");
        String ann = signUp("ann", "ann@example.com");
        String chatId = friendChat(ann, bob);
        postMessage(chatId, bob, "bob", "hi");
        // The chat records bob as blocked, which makes clicking it show a toast instead of opening
        // it.
        FirebaseDatabase.getInstance().write("chats/" + chatId + "/blocked/" + bob, true);
        openHome();
        RecyclerView list = waitForRows(R.id.rcvMyMessages, 1);

        click(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("this chat is blocked you can not chat with this user",
                ShadowToast.getTextOfLatestToast());

        // Signing dave up switches the current user, so ann is signed back in.
        String dave = signUp("dave", "dave@example.com");
        signInAs("ann@example.com");
        postMessage(friendChat(ann, dave), dave, "dave", "new here");
        // The broadcast makes the messages list reload and pick up dave's new chat.
        home.sendBroadcast(new Intent("com.obnevio.livegroup.FRIEND_NOTIFICATION_RECEIVER"));
        list = waitForRows(R.id.rcvMyMessages, 2);
        assertEquals("dave", rowText(list, 0, R.id.tvUserName));

        // a chat deleted elsewhere stays off the reloaded list when its friend comes online
        FirebaseDatabase.getInstance().write("created/" + ann + "/chats/" + chatId, null);
        home.sendBroadcast(new Intent("com.obnevio.livegroup.FRIEND_NOTIFICATION_RECEIVER"));
        list = waitForRows(R.id.rcvMyMessages, 1);
        // Bob coming online must not bring the removed chat back: two items are the header plus
        // dave.
        FirebaseDatabase.getInstance().write("online/" + bob, true);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("dave", rowText(list, 0, R.id.tvUserName));
    }

    @Test
    public void theMessagesTabHearsFriendNotificationsOnlyWhileShown() throws Exception {
        signUp("ann", "ann@example.com");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // A pause and resume must not register the receiver a second time; one is left after
        // resume and none after destroy.
        controller.pause().resume();
        assertEquals(1, friendNotificationReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, friendNotificationReceivers());
    }

    /**
     * Counts the receivers registered on the application whose filter includes the
     * friend-notification action.
     */
    private static int friendNotificationReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (receiver.getIntentFilter().hasAction("com.obnevio.livegroup.FRIEND_NOTIFICATION_RECEIVER")) count++;
        return count;
    }

    @Test
    public void deletesAChat() throws Exception {
        String bob = signUp("bob", "bob@example.com");
        String ann = signUp("ann", "ann@example.com");
        String chatId = friendChat(ann, bob);
        postMessage(chatId, bob, "bob", "hi");
        openHome();
        RecyclerView list = waitForRows(R.id.rcvMyMessages, 1);

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        click(row.itemView.findViewById(R.id.img3DotsChat));
        chooseMenuItem(row, row.itemView, R.menu.menu_delete_chat, R.id.menuItemDeleteChat);
        // Confirms the delete in the dialog the menu item opened.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));

        waitForRows(R.id.rcvMyMessages, 0);
        // The chat is removed both from chats and from bob's own chat list.
        assertNull(db("chats/" + chatId));
        assertNull(db("created/" + bob + "/chats/" + chatId));
        // Bob coming online afterwards leaves only the header in the list.
        FirebaseDatabase.getInstance().write("online/" + bob, true);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void profileShowsTheUserAndLogsOut() throws Exception {
        String uid = signUp("ann", "ann@example.com");
        openHome();
        openTab(R.id.navigation_profile);
        // The profile tab shows the signed-in user's name and email.
        assertEquals("ann", ((TextView) home.findViewById(R.id.tvUserProfileName)).getText().toString());
        assertEquals("ann@example.com", ((TextView) home.findViewById(R.id.vpriUserEmail)
                .findViewById(R.id.tvRowValue)).getText().toString());

        click(home.findViewById(R.id.btnEditProfile));
        assertEquals("com.obnevio.livegroup.ui.editprofile.activity.EditProfileActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home.findViewById(R.id.vpriShowMyGroups));
        assertEquals(MyGroupsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Logging out through the dialog's positive button signs out, clears the online flag,
        // starts StartActivity and finishes home.
        click(home.findViewById(R.id.imgLogout));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(false, db("online/" + uid));
        assertEquals(StartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // an account that has no name yet still sees its profile
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("nameless@example.com", PASSWORD);
        // The account was created straight through Auth with no name set, yet its profile tab
        // still shows the email.
        openHome();
        openTab(R.id.navigation_profile);
        assertEquals("nameless@example.com", ((TextView) home.findViewById(R.id.vpriUserEmail)
                .findViewById(R.id.tvRowValue)).getText().toString());
    }

    @Test
    public void changesThePasswordFromTheProfile() throws Exception {
        signUp("ann", "ann@example.com");
        openHome();
        openTab(R.id.navigation_profile);
        click(home.findViewById(R.id.vpriPassword));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveChanges).getRootView();

        // Five characters is rejected with the password error, while "better-secret" below is
        // accepted.
        type(dialog.findViewById(R.id.edUserProfileNewPassword), "12345");
        click(dialog.findViewById(R.id.btnSaveChanges));
        assertEquals(string(R.string.error_auth_enter_password), ShadowToast.getTextOfLatestToast());

        type(dialog.findViewById(R.id.edUserProfileNewPassword), "better-secret");
        click(dialog.findViewById(R.id.btnSaveChanges));
        waitForToast("Edit Password Successfully");
        FirebaseAuth.getInstance().signOut();
        // Signing in with the new password succeeds only if the change reached Auth.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "better-secret").isSuccessful());
    }

    @Test
    public void createsAPrivateGroupWithAnImage() throws Exception {
        String uid = signUp("ann", "ann@example.com");
        openHome();
        openTab(R.id.navigation_profile);
        click(home.findViewById(R.id.vpriCreateGroup));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btnCreateGroup).getRootView();
        type(dialog.findViewById(R.id.etGroupName), "hikers");
        type(dialog.findViewById(R.id.etGroupDescription), "weekend walks");
        // Turning the switch on makes the group private and shows the password field.
        click(dialog.findViewById(R.id.swtGroupType));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.etGroupPassword).getVisibility());

        // A private group with no password is refused with its own error toast.
        click(dialog.findViewById(R.id.btnCreateGroup));
        assertEquals(string(R.string.error_enter_group_pass), ShadowToast.getTextOfLatestToast());

        type(dialog.findViewById(R.id.etGroupPassword), "trail");
        click(dialog.findViewById(R.id.imgChangePhoto));
        // The crop answer goes to home because the create-group dialog belongs to it.
        answerCrop(home);
        click(dialog.findViewById(R.id.btnCreateGroup));
        waitForToast("Group Created Successfully");

        // The created group is read back by its creator's uid and name.
        GroupInfo group = findMyGroup(uid, "hikers");
        assertEquals("private", group.getGroup_type());
        assertEquals("weekend walks", group.getDesciption());
        assertTrue(group.getGroup_image().startsWith("https://firebasestorage.googleapis.com/"));
        // the password travels in the request's body, out of the URL that servers log
        assertNull(ApiClient.getClient().create(CreateGroupRequest.class).createGroup("{\"password\":\"trail\"}").request().url().query());
    }
}
