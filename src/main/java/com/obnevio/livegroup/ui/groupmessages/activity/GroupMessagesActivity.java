/*
 * Hosts the chat screen for one group. It reads the group, its list position and a request code
 * from the launching intent, then builds a presenter that loads the chat and an adapter that
 * shares this activity's messageList. The presenter pushes each incoming message back through
 * addNewMessage. The send and image buttons pass user input to the presenter, and the adapter's
 * block action calls blockMember, which forwards to the presenter too. On back press the activity
 * can hand the group position back to its caller, and on destroy it detaches the presenter's
 * message listener.
 */
package com.obnevio.livegroup.ui.groupmessages.activity;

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
import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.dto.Message;
import com.obnevio.livegroup.ui.groupmessages.adapter.GroupMessagesAdapter;
import com.obnevio.livegroup.ui.groupmessages.ivp.GroupMessages;
import com.obnevio.livegroup.ui.groupmessages.presenter.GroupMessagesPresenter;
import com.obnevio.livegroup.utils.AppUiManager;
import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class GroupMessagesActivity extends BaseActivity implements GroupMessages.View {

    private AppCompatEditText etUserInput;
    private RecyclerView.LayoutManager layoutManager;
    private GroupInfo groupInfo;
    private List<Message> messageList = new ArrayList<>();
    private GroupMessagesAdapter groupMessagesAdapter;
    private GroupMessages.Presenter groupMessagesPresenter;
    /**
     * Stays -1 when the intent carries no position, which onBackPressed reads as nothing to
     * report.
     */
    private int groupPosition = -1;
    /**
     * Reads as 0 when the extra is absent, and onBackPressed then sets no result.
     */
    private int requestCode;

    @Override
    protected int getChildId() {
        return R.layout.activity_messages_details;
    }

    @Override
    protected void initChild(View childView) {
        showHideSearchBtn(false);
        changeToolBarTitle(getString(R.string.title_fragment_messages));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupInfo = (GroupInfo) bundle.getSerializable("groupInfo");
            groupPosition = bundle.getInt("groupPosition", -1);
            requestCode = bundle.getInt("requestCode");
            if (groupInfo != null) {
                // The user is admin when the group's creator id matches the signed-in user's id;
                // the adapter uses this flag to pick which popup menu to show.
                boolean isAdmin = groupInfo.getCreated_uid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid());
                groupMessagesPresenter = new GroupMessagesPresenter(this);
                groupMessagesPresenter.checkChatCreatedBefore(groupInfo.getGroup_id());
                etUserInput = findViewById(R.id.etUserInput);

                AppCompatImageButton imgBtnUploadImg = findViewById(R.id.imgBtnUploadImg);
                imgBtnUploadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AppUiManager.getInstance().startCropActivity(GroupMessagesActivity.this);
                    }
                });
                AppCompatImageButton imgBtnSendMsg = findViewById(R.id.imgBtnSendMsg);
                imgBtnSendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The text is read before the field is cleared on the next line, so the
                        // message sent is what the user typed.
                        groupMessagesPresenter.sendNewMsg(etUserInput.getText().toString(), groupInfo.getGroup_id());
                        etUserInput.setText("");
                    }
                });
                RecyclerView rcvChat = findViewById(R.id.rcvChat);
                layoutManager = new LinearLayoutManager(GroupMessagesActivity.this, LinearLayoutManager.VERTICAL, false);
                rcvChat.setLayoutManager(layoutManager);
                // The adapter gets this same messageList object, so addNewMessage only has to
                // append to it and notify.
                groupMessagesAdapter = new GroupMessagesAdapter(GroupMessagesActivity.this, messageList, isAdmin, groupInfo.getGroup_id());
                rcvChat.setAdapter(groupMessagesAdapter);
            }
        }

    }

    @Override
    public void addNewMessage(Message newMessage) {
        // The count taken before adding is the new item's index: with 3 messages shown, the new
        // one lands at 3, which is both the inserted position and the scroll target.
        int count = groupMessagesAdapter.getItemCount();
        messageList.add(newMessage);
        groupMessagesAdapter.notifyItemInserted(count);
        layoutManager.scrollToPosition(count);
    }

    @Override
    public void blockMember(String memberId) {
        groupMessagesPresenter.blockMember(memberId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled. A successful crop uploads the image URI to this group,
        // and a crop error shows the error's message.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                if (groupInfo != null) {
                    groupMessagesPresenter.uploadImg(resultUri, groupInfo.getGroup_id());
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                showError(error.getMessage());
            }
        }
    }


    @Override
    public void onBackPressed() {

        // The result code carries the launching request code and the intent carries the position,
        // so the caller can find the group row. The result is set before super so it is in place
        // when the activity finishes.
        if (requestCode != 0 && groupPosition != -1) {
            Intent intent = new Intent();
            intent.putExtra("groupPosition", groupPosition);
            setResult(requestCode, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The presenter is null when the intent lacked extras or group info, since it is only
        // built inside initChild's checks.
        if (groupMessagesPresenter != null)
            groupMessagesPresenter.removeMessagesListener();
        super.onDestroy();
    }
}
