/*
 * Builds the common screen shell. onCreate lays out the toolbar and a frame, inflates the subclass
 * layout named by getChildId into that frame, and then hands the inflated view to initChild. The
 * OnControlToolbar methods forward to the toolbar view. The AppIVP.View methods show progress
 * through the shared AppUiManager dialog and errors as a long toast, so presenters can drive any
 * subclass the same way.
 */
package com.obnevio.livegroup.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.listner.OnControlToolbar;
import com.obnevio.livegroup.base.view.ToolBarView;
import com.obnevio.livegroup.utils.AppUiManager;

/**
 * Puts the app's toolbar above a frame that holds the subclass layout; progress appears as a
 * dialog and errors as a long toast.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnControlToolbar, AppIVP.View {

    private ToolBarView toolBarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        toolBarView = findViewById(R.id.toolBarView);

        FrameLayout childContainer = findViewById(R.id.layoutBaseActivityContainer);
        // Inflating with the frame as parent but attachToRoot false gives the child the frame's
        // layout params; the explicit addView on the next line is what attaches it.
        View child = getLayoutInflater().inflate(getChildId(), childContainer, false);
        childContainer.addView(child);

        // initChild runs after the child is attached and the toolbar field is set, so subclasses
        // can look up their views and use the toolbar from it.
        initChild(child);
    }

    protected abstract int getChildId();
    protected abstract void initChild(View view);

    public ToolBarView getToolBarView() {
        return toolBarView;
    }

    @Override
    public void showActionBar() {
        toolBarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActionBar() {
        toolBarView.setVisibility(View.GONE);
    }

    @Override
    public void changeToolBarTitle(String title) {
        toolBarView.setToolbar_title(title);
    }

    @Override
    public void showHideSearchBtn(boolean isShow) {
        toolBarView.showSearchBrn(isShow);
    }

    @Override
    public void showProgressDialog() {
        AppUiManager.getInstance().showProgressDialog(this, null);
    }

    @Override
    public void hideProgressDialog() {
        AppUiManager.getInstance().hideProgressDialog();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
