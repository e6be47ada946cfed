/*
 * Shows a one-to-one chat with the friend whose id comes in the intent extras. Sending, image
 * upload, chat lookup and blocking are handed to FriendMessagesPresenter. The presenter calls back
 * into addNewMessage, which appends to the list that a RecyclerView draws. The open chat's id is
 * held in a static field from setCurrentChatId until onDestroy, which clears it and removes the
 * presenter's message listener. Images go through the crop activity, and the cropped Uri is passed
 * to the presenter. On back, a caller that started this activity with a request code gets back the
 * friend's list position and the last message.
 */
package com.obnevio.livegroup.ui.friendmessages.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.activity.BaseActivity;
import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.ui.friendmessages.adapter.FriendMessagesAdapter;
import com.obnevio.livegroup.ui.friendmessages.ivp.FriendMessages;
import com.obnevio.livegroup.ui.friendmessages.presenter.FriendMessagesPresenter;
import com.obnevio.livegroup.utils.AppUiManager;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class FriendMessagesActivity extends BaseActivity implements FriendMessages.View {
    /**
     * Public and static, so it can be read without an instance; set through setCurrentChatId and
     * cleared in onDestroy.
     */
    public static String currentChatId;

    private List<Message> messageList = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private FriendMessagesAdapter friendMessagesAdapter;
    private FriendMessages.Presenter friendMessagesPresenter;
    private AppCompatEditText etUserInput;

    /**
     * -1 means the caller passed no position, and then onBackPressed sets no result.
     */
    private int friendPosition = -1;
    /**
     * Zero when missing from the extras. A nonzero value makes onBackPressed set a result, and the
     * same value is used as the result code.
     */
    private int requestCode;
    private String friendId;
    private final int RC_PHOTO_PICKER = 8;

    @Override
    protected int getChildId() {
        return R.layout.activity_messages_details;
    }

    @Override
    protected void initChild(View container) {
        showHideSearchBtn(false);
        changeToolBarTitle(getString(R.string.title_fragment_messages));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendId = bundle.getString("friendId");
            friendPosition = bundle.getInt("friendPosition", -1);
            requestCode = bundle.getInt("requestCode");
        }

        // Without a friend id nothing is built, so the presenter, adapter and layout manager stay
        // null.
        if (friendId != null) {
            friendMessagesPresenter = new FriendMessagesPresenter(this);
            friendMessagesPresenter.checkChatCreatedBefore(friendId);
            etUserInput = findViewById(R.id.etUserInput);
            AppCompatImageButton imgBtnUploadImg = findViewById(R.id.imgBtnUploadImg);
            imgBtnUploadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUiManager.getInstance().startCropActivity(FriendMessagesActivity.this);
                }
            });
            AppCompatImageButton imgBtnSendMsg = findViewById(R.id.imgBtnSendMsg);
            final String finalFriendId = friendId;
            imgBtnSendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendMessagesPresenter.sendNewMsg(etUserInput.getText().toString(), finalFriendId);
                    // The input is cleared as soon as its text is handed to the presenter.
                    etUserInput.setText("");
                }
            });

            RecyclerView rcvChat = findViewById(R.id.rcvChat);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rcvChat.setLayoutManager(layoutManager);
            friendMessagesAdapter = new FriendMessagesAdapter(this, messageList);
            rcvChat.setAdapter(friendMessagesAdapter);
        }
    }

    @Override
    public void addNewMessage(Message newMessage) {
        // The count taken before adding is the new item's index: with 3 messages, the new one is
        // inserted and scrolled to at position 3.
        int count = friendMessagesAdapter.getItemCount();
        messageList.add(newMessage);
        friendMessagesAdapter.notifyItemInserted(count);
        layoutManager.scrollToPosition(count);
    }

    @Override
    public void setCurrentChatId(String chatId) {
        FriendMessagesActivity.currentChatId = chatId;
    }

    @Override
    public void blockFriend(String friendId) {
        friendMessagesPresenter.blockFriend(friendId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // A cropped image is uploaded only when a friend id was given.
                if (friendId != null)
                    friendMessagesPresenter.uploadImg(resultUri, friendId);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showError(result.getError().getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set only when there is at least one message and a known list position, so
        // the caller can show that message as the friend's latest.
        if (requestCode != 0) {
            if (messageList.size() > 0 && friendPosition != -1) {
                Intent intent = new Intent();
                intent.putExtra("friendPosition", friendPosition);
                intent.putExtra("lastMsg", messageList.get(messageList.size() - 1));
                setResult(requestCode, intent);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the static chat id so it no longer names this chat after it closes, and removes
        // the listener only if a presenter was made.
        currentChatId = null;
        if (friendMessagesPresenter != null)
            friendMessagesPresenter.removeMessagesListener();
        super.onDestroy();
    }
}
