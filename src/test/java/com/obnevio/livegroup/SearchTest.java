/*
 * Tests friend search and group search through the toolbar's search field, using accounts and
 * groups made by the base class helpers. search types the query, sends it with the keyboard's
 * search action and polls until the result list is visible with the expected rows plus a header.
 * It counts them both in the adapter and as laid-out children, so rowText can read any row without
 * scrolling. The group test opens a chat from a result and walks the join dialog for a private
 * group through an empty, a wrong and the right password.
 */
package com.obnevio.livegroup;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.friendmessages.activity.FriendMessagesActivity;
import com.obnevio.livegroup.ui.groupmessages.activity.GroupMessagesActivity;
import com.obnevio.livegroup.ui.searchfriend.activity.SearchFriendsActivity;
import com.obnevio.livegroup.ui.searchgroups.activity.SearchGroupsActivity;
import com.obnevio.livegroup.ui.searchgroups.request.JoinGroupsRequest;
import com.obnevio.livegroup.utils.retrofit.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends LiveGroupTestCase {

    /** Types the query in the toolbar's search field and sends it from the keyboard. */
    private static RecyclerView search(final Activity activity, String query, final int listId, final int rows) throws Exception {
        EditText field = activity.findViewById(R.id.etSearch);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(listId);
                // Matching the child count too means every row is laid out and has a view holder
                // for rowText.
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                        && list.getAdapter().getItemCount() == rows + 1 && list.getChildCount() == rows + 1;
            }
        });
        return activity.findViewById(listId);
    }

    @Test
    public void findsFriendsByNameAndOpensAChat() throws Exception {
        String bob = signUp("bob", "bob@example.com");
        signUp("bobby", "bobby@example.com");
        // This account is marked deleted in users/ and must not come up, although its name starts
        // with bob.
        String gone = signUp("bob gone", "gone@example.com");
        FirebaseDatabase.getInstance().write("users/" + gone + "/deleted", true);
        // The last signUp leaves ann signed in as the searcher, and her account is not among the
        // two results either.
        signUp("bob's fan ann", "ann@example.com");
        SearchFriendsActivity activity = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();

        // The upper-case query still finds the lower-case names bob and bobby.
        RecyclerView grid = search(activity, "BOB", R.id.rcvFriendsList, 2);
        // The two results can come in either order, so bob's row is found by its text.
        int bobsRow = rowText(grid, 0, R.id.tvUserName).equals("bob") ? 0 : 1;
        assertEquals("bob", rowText(grid, bobsRow, R.id.tvUserName));
        assertEquals("bobby", rowText(grid, 1 - bobsRow, R.id.tvUserName));

        // Each adapter position is the row plus one for the header.
        click(grid.findViewHolderForAdapterPosition(bobsRow + 1).itemView);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("friendId"));
    }

    @Test
    public void findsGroupsOpensAMembersChatAndJoinsAPrivateGroupWithItsPassword() throws Exception {
        signUp("bob", "bob@example.com");
        GroupInfo club = createGroup("hiking club", "private", "trail");
        createGroup("cooks", "public", null);
        signUp("ann", "ann@example.com");
        GroupInfo hikers = createGroup("hikers", "public", null);
        final SearchGroupsActivity activity = Robolectric.buildActivity(SearchGroupsActivity.class).setup().get();

        // "Hik" matches both groups whose names start with hik and leaves out cooks.
        RecyclerView list = search(activity, "Hik", R.id.rcvSearchGroups, 2);
        assertEquals("hiking club", rowText(list, 0, R.id.group_Name));
        assertEquals("hikers", rowText(list, 1, R.id.group_Name));

        // Ann made hikers, so tapping its row opens its chat at once.
        click(list.findViewHolderForAdapterPosition(2).itemView);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(hikers.getGroup_id(), ((GroupInfo) chat.getSerializableExtra("groupInfo")).getGroup_id());

        // Ann has not joined bob's private club, so its row opens the join dialog with a password
        // field.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btnYesJoinGroup).getRootView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.etGroupPassword).getVisibility());
        click(dialog.findViewById(R.id.btnYesJoinGroup));
        // This toast is read right after the click's idle, with no wait.
        assertEquals("this group is private , you must enter the password", ShadowToast.getTextOfLatestToast());
        type(dialog.findViewById(R.id.etGroupPassword), "forest");
        click(dialog.findViewById(R.id.btnYesJoinGroup));
        // A wrong password goes to the server, and its refusal comes back as this toast.
        waitForToast("The group's password is wrong");

        type(dialog.findViewById(R.id.etGroupPassword), "trail");
        click(dialog.findViewById(R.id.btnYesJoinGroup));
        // The right password joins the group, finishes the search screen and opens the club's
        // chat.
        waitForFinish(activity);
        chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(club.getGroup_id(), ((GroupInfo) chat.getSerializableExtra("groupInfo")).getGroup_id());
        // the password travels in the request's body, out of the URL that servers log
        assertNull(ApiClient.getClient().create(JoinGroupsRequest.class).joinGroup("{\"password\":\"trail\"}").request().url().query());
    }
}
