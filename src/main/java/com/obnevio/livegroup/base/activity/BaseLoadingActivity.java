/*
 * Turns the base shell into a loading screen. The BaseActivity frame gets a fixed wrapper holding
 * a progress bar, an error text and an inner frame, and the getChildLayout layout is inflated into
 * that inner frame before initChildViews runs. Progress and errors then show inline rather than as
 * a dialog or toast. The getChildPresenter presenter is asked to resend its main request when the
 * error is tapped and to cancel it when the activity is destroyed.
 */
package com.obnevio.livegroup.base.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.ivp.AppIVP;
import com.obnevio.livegroup.base.ivp.BaseFragmentIVP;

/**
 * An activity that, like BaseFragment, wraps its layout in a frame with a progress bar and an
 * error text that retries the main request when tapped.
 */
public abstract class BaseLoadingActivity extends BaseActivity implements BaseFragmentIVP.View {

    private ProgressBar progressLoadingNews;
    private TextView tvErrorMsg;

    @Override
    protected int getChildId() {
        return R.layout.fragment_base_layout;
    }

    @Override
    protected void initChild(View layoutContainer) {
        progressLoadingNews = layoutContainer.findViewById(R.id.progressLoadingNews);
        tvErrorMsg = layoutContainer.findViewById(R.id.tvErrorMsg);

        FrameLayout childContainer = layoutContainer.findViewById(R.id.layoutBaseFragmentContainer);
        childContainer.addView(getLayoutInflater().inflate(getChildLayout(), childContainer, false));

        // Subclasses get the whole wrapper rather than only their own layout, so they can find
        // views in either.
        initChildViews(layoutContainer);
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
                // The presenter is fetched at tap time and may be null, in which case the tap does
                // nothing.
                if (getChildPresenter() != null) getChildPresenter().sendMainRequest();
            }
        });
    }

    @Override
    public void hideErrorMsg() {
        if (tvErrorMsg.getVisibility() == View.VISIBLE) tvErrorMsg.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getChildPresenter() != null) getChildPresenter().cancelMainRequest();
    }

    protected abstract int getChildLayout();
    protected abstract void initChildViews(View parent);
    protected abstract AppIVP.Presenter getChildPresenter();
}
