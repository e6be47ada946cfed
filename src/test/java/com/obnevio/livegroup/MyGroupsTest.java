/*
 * Drives the my-groups screen under Robolectric: each test makes groups through the API helpers,
 * opens MyGroupsActivity and polls the RecyclerView's adapter count, which the tests expect to
 * hold a header row and, while more pages remain, a footer row. The helpers share the activity and
 * list fields, so open must run first, and waitForGroups must run before name, reloadByEditing or
 * scrollToSecondPage, since only it sets list. Paging is checked by counts that must hold steady
 * after scrolls and after edits that reload the first page.
 */
package com.obnevio.livegroup;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.ui.groupmessages.activity.GroupMessagesActivity;
import com.obnevio.livegroup.ui.mygroups.activity.MyGroupsActivity;
import com.obnevio.livegroup.ui.mygroups.request.EditGroupRequest;
import com.obnevio.livegroup.utils.retrofit.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyGroupsTest extends LiveGroupTestCase {

    private MyGroupsActivity activity;
    private RecyclerView list;

    private void open() {
        activity = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
    }

    /** Waits until the list holds that many groups, and the footer row when it should. */
    private void waitForGroups(final int groups, final boolean footer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up again on every poll, so list stays null until the first wait, and
                // later helpers use the last list found.
                list = activity.findViewById(R.id.rcvMyGroups);
                // For example, 10 groups with a footer means 12 items, and 2 groups without one
                // means 3.
                return list != null && list.getAdapter() != null
                        && list.getAdapter().getItemCount() == groups + (footer ? 2 : 1);
            }
        });
    }

    private String name(int row) {
        // Adapter position row + 1 skips the header; rowText needs a bound view holder, so the
        // scroll and idle come first.
        list.scrollToPosition(row + 1);
        idle();
        return rowText(list, row, R.id.group_Name);
    }

    /** Saves the first group unchanged in its edit dialog, which reloads the list's first page. */
    private void reloadByEditing() throws Exception {
        list.scrollToPosition(0);
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // The row's view holder is passed as the menu listener, since chooseMenuItem casts it to
        // OnMenuItemClickListener.
        chooseMenuItem(row, row.itemView, R.menu.menu_edit_group, R.id.menuItemEditGroup);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCreateGroup));
        waitForGroups(10, true);
    }

    /** One scroll past the first page loads page 1 once. */
    private void scrollToSecondPage() throws Exception {
        // With 10 groups loaded, position 11 is the footer; the small scroll down and back fires
        // the list's scroll callbacks there.
        list.scrollToPosition(11);
        idle();
        list.scrollBy(0, 10);
        list.scrollBy(0, -10);
        waitForGroups(20, true);
        // After the pause the count must still be 22 (20 groups, header, footer), so a second load
        // of page 1 would break this wait.
        Thread.sleep(300);
        waitForGroups(20, true);
        assertEquals("g11", name(10));
    }

    @Test
    public void pagesThroughTheGroupsTheUserMadeLoadingEachPageOnce() throws Exception {
        signUp("ann", "ann@example.com");
        // The zero-padded names g01 to g25 tie rows to creation order, e.g. row 10 holds g11.
        for (int i = 1; i <= 25; i++) createGroup(String.format("g%02d", i), "public", null);
        signUp("bob", "bob@example.com");
        // Bob's group must stay out of ann's list, or the counts of 25 would be off by one.
        createGroup("not mine", "public", null);
        signInAs("ann@example.com");
        open();

        waitForGroups(10, true);
        reloadByEditing();
        scrollToSecondPage();

        // Position 21 is the footer after 20 groups; page 2 brings the last five and the footer
        // goes, giving 26 items.
        list.scrollToPosition(21);
        waitForGroups(25, false);
        assertEquals("g25", name(24));

        // After the last page, a reload must bring back the footer and page from the start again.
        reloadByEditing();
        scrollToSecondPage();
    }

    @Test
    public void opensEditsAndDeletesAGroup() throws Exception {
        signUp("ann", "ann@example.com");
        createGroup("hikers", "private", "trail");
        GroupInfo cooks = createGroup("cooks", "public", null);
        open();
        waitForGroups(2, false);

        click(list.findViewHolderForAdapterPosition(2).itemView);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(cooks.getGroup_id(), ((GroupInfo) chat.getSerializableExtra("groupInfo")).getGroup_id());

        RecyclerView.ViewHolder hikersRow = list.findViewHolderForAdapterPosition(1);
        chooseMenuItem(hikersRow, hikersRow.itemView, R.menu.menu_edit_group, R.id.menuItemEditGroup);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btnCreateGroup).getRootView();
        assertEquals("hikers", ((TextView) dialog.findViewById(R.id.etGroupName)).getText().toString());
        assertTrue(((Switch) dialog.findViewById(R.id.swtGroupType)).isChecked());
        click(dialog.findViewById(R.id.btnCreateGroup));
        // Read right after the click's idle, with no wait: a private group cannot be saved with
        // its password field empty.
        assertEquals(string(R.string.error_enter_group_pass), ShadowToast.getTextOfLatestToast());

        type(dialog.findViewById(R.id.etGroupName), "Mountain Hikers");
        type(dialog.findViewById(R.id.etGroupPassword), "summit");
        click(dialog.findViewById(R.id.imgChangePhoto));
        answerCrop(activity);
        click(dialog.findViewById(R.id.btnCreateGroup));
        waitForToast("Group Edited Successfully");
        // the password travels in the request's body, out of the URL that servers log
        assertNull(ApiClient.getClient().create(EditGroupRequest.class).editGroup("{\"password\":\"summit\"}").request().url().query());
        // The renamed group shows in lower case once the list reloads, so its row is polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name(0).equals("mountain hikers");
            }
        });

        RecyclerView.ViewHolder cooksRow = list.findViewHolderForAdapterPosition(2);
        chooseMenuItem(cooksRow, cooksRow.itemView, R.menu.menu_edit_group, R.id.menuItemDeleteGroup);
        // The confirm button deletes cooks, leaving one row and no footer.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        waitForGroups(1, false);
        assertEquals("mountain hikers", name(0));
    }
}
