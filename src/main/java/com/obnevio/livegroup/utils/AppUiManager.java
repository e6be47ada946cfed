/*
 * Gathers the app's screen navigation and dialog display behind one lazily created shared
 * instance. Most methods build an Intent, dialog, crop request or fragment transaction and launch
 * it at once, keeping nothing. The one piece of state is the progress dialog: showProgressDialog
 * creates and stores it, and hideProgressDialog dismisses and clears it, so the two are meant to
 * be called in pairs. Methods that take a BaseFragment or Fragment start activities through that
 * fragment, so the result comes back to the fragment rather than to its activity.
 */
package com.obnevio.livegroup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.fragment.BaseFragment;
import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.ui.creategroup.dialog.CreateGroupDialog;
import com.obnevio.livegroup.ui.creategroup.listner.OnDialogActivityResult;
import com.obnevio.livegroup.ui.editprofile.activity.EditProfileActivity;
import com.obnevio.livegroup.ui.editprofile.dialog.DialogEditPassword;
import com.obnevio.livegroup.ui.friendmessages.activity.FriendMessagesActivity;
import com.obnevio.livegroup.ui.groupmessages.activity.GroupMessagesActivity;
import com.obnevio.livegroup.ui.home.activity.HomeActivity;
import com.obnevio.livegroup.ui.home.dialog.DeleteChatDialog;
import com.obnevio.livegroup.ui.mygroups.activity.MyGroupsActivity;
import com.obnevio.livegroup.ui.mygroups.dialog.DeleteGroupDialog;
import com.obnevio.livegroup.ui.mygroups.dialog.EditGroupDialog;
import com.obnevio.livegroup.ui.mygroups.dialog.ExitGroupDialog;
import com.obnevio.livegroup.ui.searchfriend.activity.SearchFriendsActivity;
import com.obnevio.livegroup.ui.searchgroups.activity.SearchGroupsActivity;
import com.obnevio.livegroup.ui.searchgroups.dialog.JoinToGroupDialog;
import com.obnevio.livegroup.ui.start.activity.StartActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dmax.dialog.SpotsDialog;

public class AppUiManager {

    /**
     * Created on the first getInstance call and reused after that; there is no locking around the
     * creation.
     */
    private static AppUiManager appUiManager;
    /**
     * Only the most recent progress dialog is tracked; a second show without a hide replaces the
     * reference, and hide then dismisses only the newer one.
     */
    private SpotsDialog progressDialog;

    private AppUiManager() {
    }

    public static AppUiManager getInstance() {
        if (appUiManager == null)
            appUiManager = new AppUiManager();
        return appUiManager;
    }


    /**
     * Opens StartActivity without finishing the caller; openLogoutDialog finishes the activity
     * itself.
     */
    public void startSplasgActivity(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        context.startActivity(intent);

    }

    /**
     * The cast means context must be an Activity; finishing it removes the caller from the back
     * stack, so Back from HomeActivity does not return to it.
     */
    public void startHomeActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();

    }

    public void startGroupsMessagesDetailsActivity(Context context, GroupInfo groupInfo) {
        Intent intent = new Intent(context, GroupMessagesActivity.class);
        // The receiving activity reads the group from the "groupInfo" extra.
        intent.putExtra("groupInfo", groupInfo);
        context.startActivity(intent);
    }

    /**
     * Started through the fragment so that its onActivityResult gets the reply. requestCode and
     * groupPosition are also put in as extras, letting the opened activity send back which request
     * and list position its result belongs to.
     */
    public void startGroupsMessagesDetailsActivity(BaseFragment baseFragment, GroupInfo groupInfo, int groupPosition, int requestCode) {
        Intent intent = new Intent(baseFragment.getViewContext(), GroupMessagesActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("requestCode", requestCode);
        baseFragment.startActivityForResult(intent, requestCode);
    }

    public void startFriendMessagesDetailsActivity(Context context, String friendId) {
        Intent intent = new Intent(context, FriendMessagesActivity.class);
        // The receiving activity reads the id from the "friendId" extra.
        intent.putExtra("friendId", friendId);
        context.startActivity(intent);
    }

    /**
     * Same pattern as the group variant: friendPosition and requestCode go along as extras, and
     * the result returns to the fragment.
     */
    public void startFriendMessagesDetailsActivity(BaseFragment baseFragment, String friendId, int friendPosition, int requestCode) {
        Intent intent = new Intent(baseFragment.getViewContext(), FriendMessagesActivity.class);
        intent.putExtra("friendId", friendId);
        intent.putExtra("friendPosition", friendPosition);
        intent.putExtra("requestCode", requestCode);
        baseFragment.startActivityForResult(intent, requestCode);
    }

    public void startMyGroupsActivity(Context context) {
        Intent intent = new Intent(context, MyGroupsActivity.class);
        context.startActivity(intent);

    }


    /**
     * The search result is delivered to the fragment's onActivityResult under requestCode.
     */
    public void startSearchFriendsActivity(BaseFragment baseFragment, int requestCode) {
        Intent intent = new Intent(baseFragment.getViewContext(), SearchFriendsActivity.class);
        baseFragment.startActivityForResult(intent, requestCode);

    }

    public void startSearchGroupsActivity(BaseFragment baseFragment, int requestCode) {
        Intent intent = new Intent(baseFragment.getViewContext(), SearchGroupsActivity.class);
        baseFragment.startActivityForResult(intent, requestCode);

    }

    /**
     * context is used only to build the intent; the result returns to the fragment.
     */
    public void startEditProfileActivity(Context context, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void startCropActivity(Activity activity) {
        // Crop screen with guidelines off and no fixed aspect ratio; the result returns to the
        // activity.
        CropImage.activity(null).setGuidelines(CropImageView.Guidelines.OFF).start(activity);
    }

    /**
     * Locks the crop frame to the given ratio, e.g. 1 and 1 gives a square; guidelines are shown.
     */
    public void startCropActivity(Activity activity, int aspectRatioX, int aspectRatioY) {
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(aspectRatioX, aspectRatioY)
                .start(activity);
    }

    /**
     * Same locked-ratio crop, but the result is delivered to the fragment instead of the activity.
     */
    public void startCropActivity(Context context, Fragment fragment, int aspectRatioX, int aspectRatioY) {
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(aspectRatioX, aspectRatioY)
                .start(context, fragment);
    }

    public void loadFragment(AppCompatActivity activity, Fragment newFragment) {
        // A null title leaves the action bar unchanged, and a null tag adds the fragment without a
        // tag.
        loadFragment(activity, newFragment, null, null);
    }

    /**
     * Replaces whatever sits in the R.id.content container, so the activity's layout must have
     * that container. The title is set only when given and when an action bar exists. commit
     * schedules the transaction rather than running it at once.
     */
    public void loadFragment(AppCompatActivity activity, Fragment newFragment, String fragmentTitle, String fragmentTag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, newFragment, fragmentTag);
        if (fragmentTitle != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(fragmentTitle);
        }
        transaction.commit();
    }


    /**
     * Shows the dialog and returns it typed as OnDialogActivityResult, so the caller keeps a
     * handle to call back into it later.
     */
    public OnDialogActivityResult openCreateGroupDialog(Context context, BaseFragment baseFragment) {
        CreateGroupDialog createGroupDialog = new CreateGroupDialog(context, baseFragment);
        createGroupDialog.show();
        return createGroupDialog;
    }

    /**
     * Same as openCreateGroupDialog: the shown dialog is returned for later calls.
     */
    public OnDialogActivityResult openEditGroupDialog(Context context, GroupInfo groupInfo) {
        EditGroupDialog editGroupDialog = new EditGroupDialog(context, groupInfo);
        editGroupDialog.show();
        return editGroupDialog;
    }


    /**
     * The remaining dialog helpers create and show a dialog and keep no reference to it; any
     * outcome reaches the caller only through the OnPerformAction passed in.
     */
    public void openJoinToGroupDialog(Context context, GroupInfo groupInfo) {
        JoinToGroupDialog joinToGroupDialog = new JoinToGroupDialog(context, groupInfo);
        joinToGroupDialog.show();
    }

    public void openExitGroupDialog(Context context, int layoutRes, String groupId, String userId, OnPerformAction onPerformAction) {
        ExitGroupDialog exitGroupDialog = new ExitGroupDialog(context, layoutRes, groupId, userId, onPerformAction);
        exitGroupDialog.show();
    }

    public void openDeleteGroupDialog(Context context, String groupId, OnPerformAction onPerformAction) {
        DeleteGroupDialog deleteGroupDialog = new DeleteGroupDialog(context, groupId, onPerformAction);
        deleteGroupDialog.show();
    }

    public void openDeleteChatDialog(Context context, String chatId, OnPerformAction onPerformAction) {
        DeleteChatDialog deleteChatDialog = new DeleteChatDialog(context, chatId, onPerformAction);
        deleteChatDialog.show();
    }

    public void openEditPasswordDialog(Context context) {
        DialogEditPassword dialogEditPassword = new DialogEditPassword(context);
        dialogEditPassword.show();
    }

    public void showProgressDialog(Context context, final DialogInterface.OnCancelListener onCancelListener) {

        // Each call makes a new dialog bound to context, replacing the stored reference.
        progressDialog = new SpotsDialog(context);
        // Back can cancel the dialog; the wrapper below forwards that to the caller's listener.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Lets callers pass null when they do not need to know about a cancel.
                if (onCancelListener != null)
                    onCancelListener.onCancel(dialog);
            }
        });
        progressDialog.show();
        // The message is set after show, so the dialog first appears with its default text.
        progressDialog.setMessage("Loading...");
    }

    public void hideProgressDialog() {
        // Safe to call with nothing showing; clearing the field makes a repeated call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Confirm dialog built from string resources; Cancel only dismisses it.
     */
    public void openLogoutDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.nav_logout_title));
        builder.setMessage(activity.getResources().getString(R.string.logout_msg));
        builder.setPositiveButton(activity.getResources().getString(R.string.nav_logout_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order is logout, then open StartActivity, then finish this activity, so the
                // start screen appears with the session already cleared and Back cannot return
                // here.
                UserManager.getInstance().logOut();
                startSplasgActivity(activity);
                activity.finish();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog LogoutDialog = builder.create();
        LogoutDialog.show();
    }

    /**
     * Shows a popup anchored to view, filled from the menuRes menu resource; clicks go to the
     * caller's listener.
     */
    public void openAPopup(Context context, View view, int menuRes, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(context, view);
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        //Inflating the Popup using xml file
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuRes, popup.getMenu());
        popup.show();
    }

    /**
     * Asks any content app for one JPEG, limited by EXTRA_LOCAL_ONLY to items stored on the
     * device, behind a chooser titled "Choose Image". The picked item comes back to the activity's
     * onActivityResult under requestCode.
     */
    public void chooseImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        activity.startActivityForResult(Intent.createChooser(intent, "Choose Image"), requestCode);
    }

}
