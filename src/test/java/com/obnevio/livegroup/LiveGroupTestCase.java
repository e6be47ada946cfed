package com.obnevio.livegroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.google.firebase.database.DatabaseReference;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.base.dto.UserLiveChatInfo;
import com.obnevio.livegroup.ui.creategroup.request.CreateGroupRequest;
import com.obnevio.livegroup.ui.mygroups.request.MyGroupsRequest;
import com.obnevio.livegroup.ui.searchgroups.request.JoinGroupsRequest;
import com.obnevio.livegroup.utils.UserManager;
import com.obnevio.livegroup.utils.retrofit.ApiClient;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import livegroup.api.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from empty accounts, database, storage and API server. The stand-ins answer
 * on other threads, so tests wait for what the user would see with waitFor. Graphics are native,
 * so pictures are real ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LiveGroupTestCase {

    /**
     * Every account shares this password, so signInAs needs only the email.
     */
    protected static final String PASSWORD = "secret1";
    /** The colour of the picture that the user picks for the crop screen. */
    protected static final int PICTURE_COLOR = Color.RED;

    @Before
    public void startClean() throws Exception {
        // All four are cleared before the server starts, so each test begins with no accounts,
        // data or groups from an earlier test.
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        ApiServer.reset();
        // Tests repoint the REST presenters by changing this property, as PresenterBranchesTest
        // does.
        System.setProperty("livegroup.api", ApiServer.start());
    }

    /** Runs what is due on the main thread, frames included. */
    protected static void idle() {
        // Advances the paused main looper by 20 ms, more than one 60 Hz frame of about 16.7 ms, so
        // work posted with a short delay runs too.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Polls for up to 10 seconds. The condition is tried once more after each idle, so it always
     * gets a try past the deadline before the test fails. A condition that throws fails the test
     * at once.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Gives background threads time to answer without spinning.
            Thread.sleep(5);
        }
    }

    protected static void click(View view) {
        view.performClick();
        // Idles so the click's posted work has run before the test looks.
        idle();
    }

    /**
     * Sets the text only. Nothing the text change posts runs until the next idle or click. The
     * view must be a TextView, which an EditText is.
     */
    protected static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    /** The text of that view in list row n (the header row aside), or null while it is hidden. */
    protected static String rowText(RecyclerView list, int row, int id) {
        // Adapter position 0 is the header, so list row n is position n + 1. The row must already
        // be laid out, or there is no holder; callers scroll to it first.
        View view = list.findViewHolderForAdapterPosition(row + 1).itemView.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, so a matching toast followed by another one never
                // satisfies this.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static Object db(String path) {
        return FirebaseDatabase.getInstance().read(path);
    }

    /** A verified account, signed in, with the users/ record registration leaves. */
    protected static String signUp(String name, String email) throws Exception {
        // Creating the account signs it in, so each signUp leaves the newest account as the
        // current user. Tests that need an earlier one call signInAs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        user.sendEmailVerification();
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid())
                .setValue(UserManager.getInstance().getCurrentUserInfo());
        // Lets the profile, verification and users/ writes reach their listeners before the caller
        // goes on.
        idle();
        return user.getUid();
    }

    protected static void signInAs(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }

    /** A group made by the signed-in user through the API, as the create dialog makes it. */
    protected static GroupInfo createGroup(String name, String type, String password) throws Exception {
        GroupInfo groupInfo = new GroupInfo();
        // Needs a signed-in user, who becomes the group's maker.
        groupInfo.setCreated_uid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        groupInfo.setGroup_name(name);
        groupInfo.setDesciption(name + " talk");
        groupInfo.setGroup_type(type);
        // Public groups send no password at all.
        if (password != null) groupInfo.setPassword(password);
        // Checks the code in the body, so a refusal fails the test here rather than in a later
        // assertion.
        assertEquals(200, ApiClient.getClient().create(CreateGroupRequest.class)
                .createGroup(new Gson().toJson(groupInfo)).execute().body().getCode());
        // The create answer is only checked for its code. The group is read back from the list so
        // that it carries its group_id.
        return findMyGroup(groupInfo.getCreated_uid(), name);
    }

    /** The group of that name among those the user made, as the API lists them, or null. */
    protected static GroupInfo findMyGroup(String uid, String name) throws Exception {
        // Pages from 0 until an empty page. The first match wins, so with duplicate names the
        // earliest listed is returned.
        for (int page = 0; ; page++) {
            List<GroupInfo> groups = ApiClient.getClient().create(MyGroupsRequest.class)
                    .getMyGroups(String.valueOf(page), uid).execute().body().getData();
            if (groups.isEmpty()) return null;
            for (GroupInfo group : groups) {
                if (group.getGroup_name().equals(name)) return group;
            }
        }
    }

    /** The signed-in user joins the group through the API, as the join dialog does. */
    protected static void joinGroup(GroupInfo group, String password) throws Exception {
        GroupInfo request = new GroupInfo();
        request.setGroup_id(group.getGroup_id());
        request.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Null for a public group.
        request.setPassword(password);
        assertEquals(200, ApiClient.getClient().create(JoinGroupsRequest.class)
                .joinGroup(new Gson().toJson(request)).execute().body().getCode());
    }

    /** The group's chat, made as the group chat screen makes it when first opened. */
    protected static String groupChat(String groupId) {
        // Reuses an existing mapping, so calling this twice for one group gives the same chat.
        Object chatId = db("chat_group/" + groupId);
        if (chatId != null) return (String) chatId;
        String newChatId = FirebaseDatabase.getInstance().getReference("chats").push().getKey();
        FirebaseDatabase.getInstance().write("chats/" + newChatId + "/group", true);
        FirebaseDatabase.getInstance().write("chat_group/" + groupId, newChatId);
        return newChatId;
    }

    /** A one-to-one chat between two users, made as the friend chat screen makes it. */
    protected static String friendChat(String userId, String friendId) {
        // Every call makes a new chat, even for a pair that already has one.
        String chatId = FirebaseDatabase.getInstance().getReference("chats").push().getKey();
        FirebaseDatabase.getInstance().write("created/" + userId + "/chats/" + chatId, friendId);
        FirebaseDatabase.getInstance().write("created/" + friendId + "/chats/" + chatId, userId);
        // Participants are keyed by user id with empty values.
        FirebaseDatabase.getInstance().write("chats/" + chatId + "/participants/" + userId, "");
        FirebaseDatabase.getInstance().write("chats/" + chatId + "/participants/" + friendId, "");
        return chatId;
    }

    /** A message in the chat from that user, as the chat presenters store it. */
    protected static String postMessage(String chatId, String senderId, String senderName, String text) {
        UserLiveChatInfo sender = new UserLiveChatInfo();
        sender.setUser_id(senderId);
        sender.setUsername(senderName);
        Message message = new Message();
        message.setMessage_text(text);
        message.setSender_id(senderId);
        message.setSender(sender);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("chats").child(chatId).child("messages").push();
        ref.setValue(message);
        // The key lets a test find this message again.
        return ref.getKey();
    }

    /** Waits until the image view shows the picture that the user picked, in place of its placeholder. */
    protected static void waitForPicture(final ImageView view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable drawable = view.getDrawable();
                // Placeholders that are not bitmaps never count.
                if (!(drawable instanceof BitmapDrawable)) return false;
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Only the centre pixel is tested, with up to 15 per channel of slack for scaling.
                // For red (255, 0, 0), a pixel of (242, 10, 5) passes.
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                return Math.abs(Color.red(pixel) - Color.red(PICTURE_COLOR)) < 16
                        && Math.abs(Color.green(pixel) - Color.green(PICTURE_COLOR)) < 16
                        && Math.abs(Color.blue(pixel) - Color.blue(PICTURE_COLOR)) < 16;
            }
        });
    }

    /** Picks a menu item as a tap in the popup menu that listener was opened with would. */
    protected static void chooseMenuItem(Object listener, View anchor, int menuRes, int itemId) {
        // A fresh popup that is never shown. Its inflated item goes straight to the listener,
        // which must implement OnMenuItemClickListener. An itemId that is not in menuRes gives a
        // null item.
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        Menu menu = popup.getMenu();
        MenuItem item = menu.findItem(itemId);
        ((PopupMenu.OnMenuItemClickListener) listener).onMenuItemClick(item);
        idle();
    }

    /**
     * Answers the crop screen that activity started: the user picks a picture, the crop screen
     * writes its crop, and its result goes back to whoever asked (activity or fragment).
     */
    protected static void answerCrop(Activity activity) throws Exception {
        // The activity must have started the crop screen for a result. The crop screen is then
        // built from that same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), request.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The same file is overwritten on each call.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PICTURE_COLOR);
            // PNG is lossless, so the colour is stored exactly; the quality argument has no effect
            // on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity cropShadow = shadowOf(crop);
        // The crop must finish with OK before its result is passed on.
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        // receiveResult finds the original request code from the request's intent, so a fragment's
        // request reaches that fragment.
        shadowOf(activity).receiveResult(request.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        idle();
    }
}
