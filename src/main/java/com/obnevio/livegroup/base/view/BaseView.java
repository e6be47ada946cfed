/*
 * Base for compound views that place a subclass layout inside a shared container and report
 * progress and errors through app-wide UI helpers. Both constructors run the same setup, which
 * inflates the shared frame into this LinearLayout, adds the subclass layout from getChildViewId
 * into its content area, and hands that area to initView. Progress uses the AppUiManager singleton
 * dialog, and errors appear as a long toast.
 */
package com.obnevio.livegroup.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.utils.AppUiManager;

public abstract class BaseView extends LinearLayout implements AppIVP.View {


    public BaseView(Context context) {
        super(context);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The abstract methods run from the superclass constructor, before subclass fields are
     * initialized, so implementations must not depend on those fields.
     */
    private void init(Context context){
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_base_layout,this);

        FrameLayout layoutBaseViewContent=findViewById(R.id.layoutBaseViewContent);
        layoutBaseViewContent.addView(layoutInflater.inflate(getChildViewId(),layoutBaseViewContent,false));

        initView(layoutBaseViewContent);
    }

    protected abstract int getChildViewId();
    protected abstract void initView(View parent);

    @Override
    public void showProgressDialog() {
        AppUiManager.getInstance().showProgressDialog(getViewContext(),null);
    }

    @Override
    public void hideProgressDialog() {
        AppUiManager.getInstance().hideProgressDialog();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(getViewContext(),errorMsg,Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }
}
