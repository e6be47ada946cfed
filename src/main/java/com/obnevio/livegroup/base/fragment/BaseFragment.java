/*
 * Base for fragments that wrap a subclass layout inside a shared frame holding a progress bar and
 * an error text. onCreateView builds that frame, inserts the layout from getChildLayout, then lets
 * the subclass bind its views; the progress and error methods of the view contract act on the
 * frame's widgets. The presenter from getChildPresenter is used twice: a tap on a shown error
 * resends its main request, and onDestroy cancels it. Both steps are skipped when the presenter is
 * null.
 */
package com.obnevio.livegroup.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.ivp.BaseFragmentIVP;

public abstract class BaseFragment extends Fragment implements BaseFragmentIVP.View {

    public BaseFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutContainer = inflater.inflate(R.layout.fragment_base_layout,container,false);

        // The widget fields are assigned only here, so the show and hide methods work only once
        // onCreateView has run.
        progressLoadingNews = layoutContainer.findViewById(R.id.progressLoadingNews);
        tvErrorMsg = layoutContainer.findViewById(R.id.tvErrorMsg);

        FrameLayout childContainer = layoutContainer.findViewById(R.id.layoutBaseFragmentContainer);
        // The child is inflated with the outer container for layout parameters but not attached,
        // then added to the frame.
        childContainer.addView(LayoutInflater.from(getContext()).inflate(getChildLayout(),container,false));

        // Subclasses get the whole frame, so they find their own views through it rather than
        // through the child alone.
        initChildViews(layoutContainer);

        return layoutContainer;
    }

    @Override
    public void showProgressDialog() {
        progressLoadingNews.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDialog() {
        progressLoadingNews.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMsg) {
        tvErrorMsg.setText(errorMsg);
        tvErrorMsg.setVisibility(View.VISIBLE);
        tvErrorMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getChildPresenter() != null) getChildPresenter().sendMainRequest();
            }
        });
    }

    @Override
    public void hideErrorMsg() {
        if(tvErrorMsg.getVisibility() == View.VISIBLE) tvErrorMsg.setVisibility(View.GONE);
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getChildPresenter() != null) getChildPresenter().cancelMainRequest();
    }

    protected abstract int getChildLayout();
    protected abstract void initChildViews(View parent);
    protected abstract AppIVP.Presenter getChildPresenter();

    private ProgressBar progressLoadingNews;
    private TextView tvErrorMsg;
}
