/*
 * Shows a confirmation dialog for deleting one chat and acts as the view side of a
 * DeleteChatPresenter. "No" closes the dialog. "Yes" passes the stored chatId to the presenter.
 * The presenter then calls back through the DeleteChat.View methods to show or hide a shared
 * progress dialog, toast an error, or report success. On success the dialog closes before the
 * caller's OnPerformAction runs. The presenter is created in onCreate, so clicks and progress
 * cancellation rely on onCreate having run first.
 */
package com.obnevio.livegroup.ui.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.ui.home.ivp.DeleteChat;
import com.obnevio.livegroup.ui.home.presenter.DeleteChatPresenter;
import com.obnevio.livegroup.utils.AppUiManager;

public class DeleteChatDialog extends Dialog implements View.OnClickListener, DeleteChat.View{

    private Context context;
    private OnPerformAction onPerformAction;
    private String chatId;
    private DeleteChat.Presenter deleteGroupPresenter;

    /**
     * The caller supplies the chat to delete and the action to run after a successful delete. Both
     * are kept until a button is pressed.
     */
    public DeleteChatDialog(@NonNull Context context,String chatId,OnPerformAction onPerformAction) {
        super(context);
        this.context = context;
        this.chatId = chatId;
        this.onPerformAction = onPerformAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because the window is
        // configured once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_chat);
        if (getWindow() != null){
            // Widens the dialog to the screen width while its height follows the layout. The null
            // guard skips resizing when no window exists.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        Button btnNo =  findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);

        Button btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);

        // Both buttons route to onClick, which uses this presenter for "Yes".
        deleteGroupPresenter  =  new DeleteChatPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNo){
            dismiss();
        }else if (v.getId() == R.id.btnYes){
            deleteGroupPresenter.deleteChat(chatId);
        }
    }

    @Override
    public void showProgressDialog() {
        // The cancel listener ties the shared progress dialog to this request. Backing out of the
        // spinner asks the presenter to cancel its main request.
        AppUiManager.getInstance().showProgressDialog(getContext(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (deleteGroupPresenter != null){
                    deleteGroupPresenter.cancelMainRequest();
                }
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        AppUiManager.getInstance().hideProgressDialog();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void onDeleteChatSuccess() {
        // The dialog is dismissed first, so the caller's success action runs with the dialog
        // already gone.
        dismiss();
        onPerformAction.OnSuccess();
    }
}
