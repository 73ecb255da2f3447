/*
 * Hosts one in-app web page and drives the UI around it. The URL and title come from the fragment
 * arguments, and initView loads the page and registers page-started, progress, ready, error and
 * title listeners on the Browser. Those listeners drive the progress bar, loading view, error
 * layout and pull-to-refresh, and they start a LoadThread watcher that shows a reload dialog
 * through LoadHandler on timeout. isFirstLoad is shared by the ready, error and timeout paths, and
 * the first of them to run posts CheckUpdate(1) and clears it. Navigation-bar buttons map
 * configured codes to actions in getFunction, and page callbacks plus EventBus string events
 * control navigation, menus, orientation, sharing and one-shot location reports.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvolio.kfajigq.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.momo.zxing.utils.LongClickImage;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebFragmentFixup extends BaseFragment
        implements AdapterView.OnItemClickListener, OnTabReselectListener, PtrHandler, View
        .OnLongClickListener, Browser.LongClickCallBack, LongClickImage.LongClickResult {

    private static final String TAG = "tag";
    /**
     * Assigned from the layout in initView and null before that, which is why several public
     * methods check it before use.
     */
    public Browser browser;
    /**
     * Set in onAttach by casting the host, so attaching to an activity of any other type throws
     * ClassCastException.
     */
    private MainActivityFixup mMainActivity;
    private View layoutError;
    private ImageView imgReload;
    private TencentLocationManager mLocationManager;
    private CustomDialog qrDialog;
    /**
     * Name of the page's JavaScript function, stored by getLocationResult and used later to build
     * the javascript: URL that returns the location.
     */
    private String callbackLocation;
    /**
     * Both button function strings hold a configured code that onClick passes to getFunction,
     * where "0" to "9" select an action and anything else does nothing.
     */
    private String RightBtnFunction;
    private String LeftBtnFunction;
    /* 分享按钮 */
    private ImageView share;
    /* 左上角侧边栏按钮 */
    private ImageView mLeftMenu;
    /**
     * Filled by Utils.allBrowser when appoint_browser is "0"; only its first entry is used.
     */
    private List<ResolveInfo> browserList;
    private PtrClassicFrameLayout mSwipeLayout;
    private RelativeLayout mNavigateLayout;
    private boolean is_Refresh;
    private ActionMenuPopuWindow popuWindow;
    private ProgressBar webProgress;
    /**
     * Set by pull-to-refresh and tab reselect so the page-started listener skips the loading view;
     * cleared when the page becomes ready.
     */
    private boolean isPullRefreshAction;
    /**
     * True until the first page-ready, page-error or timeout dialog, each of which posts
     * CheckUpdate(1) and clears it; also gates the loading view shown on splash or guide events.
     */
    private boolean isFirstLoad = true;

    private String titleText = "";
    /**
     * False when no title argument was given, which lets titles received from the page replace the
     * navigation text.
     */
    private boolean isTitle = true;
    /**
     * Seconds counted by the LoadThread watcher; volatile because start and TimingStop reset it
     * from the UI side while the watcher increments it.
     */
    private volatile int timer = 0;
    /**
     * Written by the progress listener and read once per second by the watcher thread to decide on
     * a timeout.
     */
    private volatile int loadProgress = 0;//页面加载进度

    /**
     * Fallback in seconds for either timeout when its string resource is empty.
     */
    private int defautl_time = 20;//设置20秒的默认超时时间
    /**
     * Seconds a load may stay below 70% and below 100% respectively before the watcher reports a
     * timeout.
     */
    private int loadingTime_70, loadingTime_100;//android配置的超时时间
    /**
     * The running watcher; a LoadThread keeps looping only while this field still refers to it, so
     * nulling it or starting a new one ends the old loop.
     */
    private volatile LoadThread thread;//创建一个线程
    private CustomDialog customDialog = null;
    private boolean showDialogFlag;
    /**
     * Last progress value applied to the bar; once it holds 100, the next progress callback
     * schedules hiding the bar and resets it to 0.
     */
    private int webProgressPer = 0;
    private String url;

    /**
     * 返回键监听，可以后退时网页后退
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on ACTION_DOWN only, so the matching key-up does not step back a second time;
            // returning false leaves the key event unconsumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (canGoback()) {
                    browser.goBack();
                }
                Log.d(TAG, "onKey");
            }
            return false;
        }
    };


    /**
     * Does nothing until initView has found the browser; the null paint keeps the view's default
     * paint for the layer.
     */
    public void setBrowserLayerType(int layerType) {
        if (browser != null) {
            browser.setLayerType(layerType, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivityFixup) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events are received for the whole fragment
        // lifetime, not just while the view exists.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getBoolean defaults to false, so arguments without this key disable the
            // first-load behaviour; with no arguments at all it stays true and url stays null.
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            if (TextUtils.isEmpty(titleText))
                isTitle = false;
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent so it can be
        // returned again, and initView is skipped so listeners are not registered twice.
        if (null != mRootView) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeView(mRootView);
            }
        } else {
            // The full-screen layout is used only when Utils.isAlpha accepts the alpha value and
            // the is_nav resource is true; any other case uses the default layout.
            if (Utils.isAlpha(alpha) && getResources().getBoolean(R.bool.is_nav)
                    ) {
                //全屏布局
                mRootView = inflater.inflate(R.layout.fragment_web_full, container, false);
            } else {
                //默认布局
                mRootView = inflater.inflate(R.layout.fragment_web, container, false);
            }
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        title = (TextView) getView().findViewById(R.id.navTitle);
        // An alpha of "0" hides the title; otherwise the size string must parse as a float or
        // parseFloat throws NumberFormatException.
        if (alpha.equals("0")) {
            title.setVisibility(View.GONE);
        } else {
            float txtSize = Float.parseFloat(getResources().getString(R.string.title_text_size));
            title.setTextSize(txtSize);
            title.setText(titleText);
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initView(View v) {
        // When controlHidenNavBar is "0" the bar is hidden but still configured, so
        // controlNavigatorLayout can show it later.
        if (!isNav) {
            //无导航栏，隐藏
            v.findViewById(R.id.navLayout).setVisibility(View.GONE);
        } else {
            if (controlHidenNavBar.equals("0")) {
                v.findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = (RelativeLayout) v.findViewById(R.id.navLayout);
            mNavigateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                    .nav_color));

            if (Utils.isAlpha(alpha)) {
                // The alpha string is parsed as an integer and applied to the background drawable,
                // whose setAlpha takes 0 to 255.
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
            }
            /**
             * 右侧按钮，功能由配置决定
             */
            RightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
            // With an empty code the right button is never looked up, so share stays null and gets
            // no click listener.
            if (!TextUtils.isEmpty(RightBtnFunction)) {
                share = (ImageView) v.findViewById(R.id.share);
                share.setOnClickListener(this);
                share.setVisibility(View.VISIBLE);
                //设置标题栏右侧按钮图标
                share.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R
                        .string.RightBtn)));
            }
            /**
             * 左侧按钮，功能由配置决定
             */
            LeftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);
            // The left button always gets the click listener but is shown only when a code is
            // configured; an empty code reaches getFunction's default case.
            mLeftMenu = (ImageView) v.findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            if (!TextUtils.isEmpty(LeftBtnFunction)) {
                mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R
                        .string.LeftBtn)));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }

        /**
         *获取android配置超时时间配置值
         */
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_70))) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(getResources().getString(R.string.loadingTime_70));
        }
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_100))) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(getResources().getString(R.string.loadingTime_100));
        }

        browser = (Browser) v.findViewById(R.id.browser);
        browser.getView().setVerticalScrollBarEnabled(false);
        browser.setLongClickCallBack(this);
        // The fragment itself receives the page's JavaScript callbacks, such as orientation,
        // other-browser, menu and location requests, which are handled by the overrides below.
        browser.setJsCallback(this);
        browser.setPermissionObject(this);
        browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
        layoutError = v.findViewById(R.id.layoutError);

        imgReload = (ImageView) v.findViewById(R.id.imgReload);
        imgReload.setOnClickListener(this);

        webProgress = (ProgressBar) v.findViewById(R.id.webProgress);
        webProgress.setMax(100);

        // Loading starts before the pull-to-refresh layout and listeners below are set up.
        browser.loadUrl(url);

        mSwipeLayout = (PtrClassicFrameLayout) v.findViewById(R.id.id_swipe_ly);
        is_Refresh = getResources().getBoolean(R.bool.is_Refresh);
        // Pull-to-refresh is switched on or off by the is_Refresh resource; checkCanDoRefresh
        // further limits it to the page top.
        mSwipeLayout.setEnabled(is_Refresh);

        mSwipeLayout.setPtrHandler(this);
        mSwipeLayout.setBackgroundColor(Color.WHITE);

        //页面加载完毕
        browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, final Browser browser, String url) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mSwipeLayout.refreshComplete();

                isPullRefreshAction = false;

                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                if (browser.isShown()) {
                    layoutError.setVisibility(View.GONE);
                }

                // Posting runs the JavaScript call as a later message on the view's queue instead
                // of inside the load callback.
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.loadUrl("javascript:appFinishiLoad()");
                    }
                });
            }
        });
        //页面开始加载之前监听
        browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, final Browser browser, String url, Bitmap favicon) {
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mSwipeLayout.refreshComplete();
                } else {
                    if (isNav && controlHidenNavBar.equals("0")) {
                        //隐藏
                        mNavigateLayout.setVisibility(View.GONE);
                    }
                    //控制底部TabBar隐藏显示
                    if (getResources().getBoolean(R.bool.is_bottom_menu)
                            && getResources().getString(R.string.controlHidenTabBar).equals("0")) {
                        mMainActivity.controlBottomTabLayout("0");
                    }

                    if (loadingView != null && !isPullRefreshAction && !isFirstLoad && !TextUtils
                            .isEmpty(progressType) && progressType.equals("1")) {
                        loadingView.show();
                    }
                    if (getResources().getBoolean(R.bool.is_timeout)) {
                        // A new watcher replaces the field, so a watcher left from an earlier page
                        // exits on its next loop check.
                        start();//新加载页面，开启监听
                    }
                }
                showDialogFlag = true;
            }
        });
        //页面加载错误如资源错误
        browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }

                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mSwipeLayout.refreshComplete();

                if (!layoutError.isShown()) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            }
        });
        //获取页面的title
        browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {
            @Override
            public void run(Context context, final Browser browser, String titleStr) {
                if (!isTitle) {
                    titleText = titleStr;
                    title.setText(titleText);
                }
            }
        });
        //页面加载进度监听
        browser.pageProgressListeners.add(new PageProgressListeners.PageProgressListener() {
            @Override
            public void run(Context context, final Browser browser, int progress) {
                //把加载进度赋值给目标
                loadProgress = progress;
                if (webProgressPer == 100 && !TextUtils.isEmpty(progressType) && progressType
                        .equals("0")) {
                    /**
                     * 进度已满，不再赋值，延时隐藏进度条
                     */
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(progressType) && progressType.equals("0")) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }
        });
        browser.setOnLongClickListener(this);
        // The location manager exists only when is_location is set; getLocationResult relies on
        // it.
        if (getResources().getBoolean(R.bool.is_location)) {
            mLocationManager = TencentLocationManager.getInstance(getActivity());
        }

        // Remote inspection of web content is turned on only for debuggable builds on KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (v.getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true); // 远程调试
        }
    }

    /**
     * Checks the load once a second and stops at 100%. With limits of 20 and 30, a page stuck at
     * 65% sends message 1 after 20 ticks, but one stuck at 85% waits until 30.
     */
    public class LoadThread extends Thread {//开启一个监听
        @Override
        public void run() {
            final Thread thisThread = Thread.currentThread();
            super.run();
            // Comparing with the thread captured at start lets start and TimingStop end this loop
            // without interrupting it; the current sleep still finishes first.
            while (thread == thisThread) {
                if (loadProgress == 100) {
                    TimingStop();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {//设置70%的超时提示
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);

                } else if (loadProgress < 100 && timer >= loadingTime_100) {//100%超时提示
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Message 1 builds and shows the failure dialog, whose confirm button hides it and reloads the
     * page, which fires page-started again and starts a new watcher.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    customDialog = new CustomDialog(context, "title", null, new View
                            .OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            browser.reload();

                        }
                    });
                    customDialog.show("数据加载失败", "取消", "重新加载");
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new CheckUpdate(1));
                        isFirstLoad = false;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the watcher's messages are handled there.
     */
    private LoadHandler mLoadhandler = new LoadHandler();

    //开启计时器
    private void start() {
        // Both counters are reset before the thread starts so the new watcher does not see values
        // from the previous page.
        timer = 0;
        loadProgress = 0;
        thread = new LoadThread();
        thread.start();
    }


    /**
     * Nulling the field is what stops the watcher; resetting timer also clears the count for the
     * next start.
     */
    private void TimingStop() {
        timer = 0;
        thread = null;
    }


    @Override
    public void onLongClickCallBack(String imgUrl) {
        //根据图片链接识别二维码，获取二维码字符串内容
        new LongClickImage(getActivity(), imgUrl, this);
    }

    /**
     * Text starting with "http", which includes https, is loaded in the web view; other text
     * appears in a dialog whose confirm button only dismisses it.
     */
    private void codeResult(String resultString) {
        if (resultString.startsWith("http")) {
            browser.loadUrl(resultString);
        } else {
            qrDialog = new CustomDialog(getContext(), resultString,
                    "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.dismiss();
                }
            });
            qrDialog.show();
        }
    }

    @Override
    public void getResult(String result) {
        codeResult(result);
    }

    @Override
    protected void initData() {
    }

    public Browser getBrowser() {
        return browser;
    }

    public void setBrowser(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        browser.activityResult.run(requestCode, resultCode, data);
    }

    /**
     * 检查是否可以刷新
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (browser.getView().getScrollY() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getIdentifier returns 0 when the system dimension is not found, in which case this returns
     * 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mSwipeLayout.refreshComplete();
        } else {
            isPullRefreshAction = true;
            if (browser != null) {
                Log.d(TAG, "onRefreshBegin: browser.reload()--------------");
                browser.reload();
            }
        }
    }

    @Override
    public void onTabReselect() {
        if (browser != null) {
            String currentUrl = browser.getUrl();
            if (!TextUtils.isEmpty(currentUrl) && !browser.getmOriginalUrl().equals
                    (currentUrl)) {
                isPullRefreshAction = true;
                Log.d(TAG, "onTabReselect: mSwipeLayout.autoRefresh------------");
                browser.loadUrl(url);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgReload:
                browser.setVisibility(View.VISIBLE);
                browser.initBrowser(context, null);
                browser.reload();
                break;
            case R.id.ivOpenLeft:
                getFunction(LeftBtnFunction);
                break;
            case R.id.share:
                getFunction(RightBtnFunction);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (itemData.getId()) {
            //分享
            case 100:
                getShare();
                break;
            //二维码
            case 200:
                OverrideUrlUtils.qrcoderWithCallback(getContext());
                break;

            default:
                break;
        }
        popuWindow.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onResume();
        }
    }

    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onPause();
        }
        super.onPause();
    }

    /**
     * 返回是否可以后退
     */
    public boolean canGoback() {
        return browser != null ? browser.canGoBack() : false;
    }

    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreenOrientation(String orientation) {
        if ("2".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SPUtils.put(context, "js_orientation", orientation);
    }

    @Override
    public void onAwakeOtherBrowser(final String url) {
        String appointBrowser = getResources().getString(R.string.appoint_browser);
        if (TextUtils.isEmpty(appointBrowser)) {
            final BrowserListDialog browserListDialog = new BrowserListDialog();
            browser.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(url)) {
                        browserListDialog.setUrl(browser.getUrl());
                    } else {
                        browserListDialog.setUrl(url);

                    }
                }
            });
            browserListDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            switch (appointBrowser) {
                case "0":
                    browserList = Utils.allBrowser(context);
                    if (browserList.size() > 0 && Utils.isAvilible(context, browserList.get(0)
                            .activityInfo.packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName, url);
                    } else {
                        Utils.showToast(context, "您的手机没有安装浏览器");
                    }

                    break;
                case "1":
                    if (Utils.isAvilible(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        Utils.showToast(context, "您没有安装UC浏览器");
                    }

                    break;
                case "2":
                    if (Utils.isAvilible(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        Utils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (Utils.isAvilible(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        Utils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The VIEW intent is aimed at the class of the package's launch activity, resolved through the
     * package manager; an empty url opens the current page.
     */
    private void openUrl(String packageName, String url) {
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(TextUtils.isEmpty(url) ? browser.getUrl() : url));

        Intent launchActivity = pm.getLaunchIntentForPackage(packageName);
        ComponentName componentName = launchActivity.resolveActivity(pm);
        String className = componentName.getClassName();

        intent.setClassName(packageName, className);
        startActivity(intent);
    }

    @Override
    public void controlNavigatorLayout(final String flag) {
        if (isNav && mNavigateLayout != null) {
            mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("0")) {
                            mNavigateLayout.setVisibility(View.GONE);
                        } else {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mNavigateLayout.getVisibility() == View.GONE) {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNavigateLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void controlBottomTabLayout(final String flag) {
        if (getResources().getBoolean(R.bool.is_bottom_menu)) {
            mMainActivity.controlBottomTabLayout(flag);
        }
    }

    @Override
    public void controlLeftMenuLayout(String state) {
        /**
         * 根据1和0打开或关闭左侧菜单
         */
        if (getResources().getBoolean(R.bool.is_left_menu)) {
            if ("1".equals(state)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(state)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }

    @Override
    public void getLocationResult(String callback) {
        callbackLocation = callback;
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(5000)
                .setRequestLevel(3);
        mLocationManager.requestLocationUpdates(request, listener);
    }

    /**
     * 定位监听，定位成功后把经纬度回调给网页
     */
    private TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(final TencentLocation tencentLocation, int
                error, String reason) {
            if (error == 0) {
                //定位成功
                Map<String, String> map = new HashMap<String, String>();
                map.put("Latitude", tencentLocation.getLatitude() + "");
                map.put("Longitude", tencentLocation.getLongitude() + "");

                Gson gson = new Gson();
                final String json = gson.toJson(map);
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        // For a callback named onLoc this builds javascript:onLoc('{...}') with
                        // the JSON inside single quotes.
                        String javascript = "javascript:" + callbackLocation + "('" + json + "')";
                        browser.loadUrl(javascript);
                    }
                });
                mLocationManager.removeUpdates(listener);//定位一次就停止监听
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            //定位状态通知
        }
    };

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * 事件总线，接收来自相应的事件
     */
    @MainThread
    public void onEventMainThread(String event) {
        if (event.equals("clearCache")) {
            //清除缓存
            OverrideUrlUtils.cleanCache(context, browser);
        }
        if (event.equals("qrzxing") && !Utils.filter()) {
            OverrideUrlUtils.qrcoderWithCallback(context);
        }
        if (event.equals("share") && !Utils.filter()) {
            getShare();
        }
        if (event.equals("goForward")) {
            if (browser.canGoForward()) {
                browser.goForward();
            }
        }
        if (event.equals("goBack")) {
            if (browser.canGoBack()) {
                browser.goBack();
            }
        }
        if (event.equals("reload")) {
            browser.reload();
        }
        if (event.startsWith("http")) {
            //如果是http则为加载链接
            mMainActivity.closeLeftMenu();
            browser.loadUrl(event);
        }
        if (event.equals("shareLose")) {
            browser.loadUrl("javascript:shareCallback('0')");
        }
        if (event.equals("shareSuccess")) {
            browser.loadUrl("javascript:shareCallback('1')");
        }

        //闪屏页隐藏
        if (event.equals("splashOk1")) {
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty(progressType) &&
                    progressType.equals("1")) {
                loadingView.show();
            }
        }


        //引导页隐藏
        if (event.equals("guideOk1")) {
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty
                    (progressType) && progressType.equals("1")) {
                loadingView.show();
            }
        }
    }

    /**
     * 根据配置表返回相对应功能的操作
     */
    private void getFunction(String function) {
        switch (function) {
            case "0":
                getShare();
                break;
            case "1":
                OverrideUrlUtils.qrcoderWithCallback(getContext());
                break;
            case "2":
                Intent intentAbout = new Intent(context, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case "3":
                OverrideUrlUtils.cleanCache(context, browser);
                break;
            case "4":
                onAwakeOtherBrowser(browser.getUrl());
                break;
            case "5":
                if (browser.canGoForward()) {
                    browser.goForward();
                }
                break;
            case "6":
                if (browser.canGoBack()) {
                    browser.goBack();
                }
                break;
            case "7":
                browser.reload();
                break;
            case "8":
                mMainActivity.quit();
                break;
            case "9":
                mMainActivity.openLeftMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 调用分享
     */
    private void getShare() {
        String browserTitle = browser.getTitle();
        String content = browser.description;
        if (TextUtils.isEmpty(content)) {
            content = browserTitle;
        }
        String targetUrl = browser.getUrl();

        ShareItem shareItem = new ShareItem(browserTitle, content, Utils.saveCurrentImage
                (browser, context), targetUrl);
        OverrideUrlUtils.share(context, shareItem, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
        TimingStop();
        mLoadhandler.removeMessages(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
