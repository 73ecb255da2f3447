/*
 * Base for fragments hosting the web view. onCreate reads display settings from resources
 * (navigation bar alpha, is_nav, controlHidenNavBar, progressType) and builds a loading dialog
 * without showing it. onViewCreated then calls initTitle, initView and initData in that order. It
 * implements Browser.JsCallback, so each concrete fragment must handle the page's bridge calls.
 */
package com.telvolio.webapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telvolio.kfajigq.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.NavMenuConfig;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, Browser.JsCallback {

    protected View mRootView;
    /* 导航栏透明度 */
    protected String alpha;
    /**
     * Read from the is_nav boolean resource.
     */
    protected boolean isNav;
    /* 0 时打开网页后隐藏导航栏 */
    protected String controlHidenNavBar;
    protected TextView title;
    protected ProgressDialog loadingView;
    /* 加载提示：0 进度条，1 加载框 */
    protected String progressType;
    protected Context context;
    protected NavMenuConfig mNavMenuConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        alpha = getString(R.string.NavBarAlpha);
        isNav = getResources().getBoolean(R.bool.is_nav);
        controlHidenNavBar = getString(R.string.controlHidenNavBar);
        progressType = getString(R.string.progressType);
        // Created once per fragment from the activity context.
        loadingView = new ProgressDialog(context);
        loadingView.setMessage("加载中...");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set up first, then views, then data, so data loading can rely on views that
        // initView created.
        initTitle();
        initView();
        initData();
    }

    protected void initTitle() {
    }

    protected abstract void initView();

    /**
     * Not called by this class; onViewCreated calls only the no-argument initView.
     */
    protected abstract void initView(View v);

    protected abstract void initData();

    @Override
    public void onClick(View v) {
    }
}
