/*
 * Hosts a set of web-page tabs built from the bottom.json asset, each a WebFragmentFixup with its
 * own URL, plus an optional left drawer menu and a splash fragment, and passes native results back
 * into the current page's browser. Most native actions (scan results, permission grants, payment
 * and push broadcasts, location and phone-state lookups) end by posting a "javascript:" URL to the
 * browser of the fragment returned by getCurrentFragment, so that lookup is the shared hub.
 * initView must run first: it registers the local broadcast receiver and EventBus, reads the
 * config flags, sets window flags before setContentView, then builds the drawer and tabs.
 * onDestroy undoes those registrations, and update checks wait until CheckUpdate events report
 * both the splash and the page as done, then go through the storage-permission flow.
 */
package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParseException;
import com.telvolio.kfajigq.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.MenuLeftFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.presenter.PageDataPresenter;
import com.telvolio.webapp.utils.ApplicationGenerateUtils;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.telvolio.webapp.utils.SystemBarTintManager;
import com.telvolio.webapp.utils.UpDateControl;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.telvolio.webapp.views.DrawerLayoutFixup;
import com.telvolio.webapp.views.MainView;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

/**
 * Implements MainView for the presenter callbacks, OnTabChangeListener for the tab host, and
 * IWeiboHandler.Response for share results delivered through onNewIntent.
 */
public class MainActivityFixup extends BaseActivity implements MainView, TabHost.OnTabChangeListener, IWeiboHandler.Response {

    /**
     * Local broadcast action, received by PayPushBroadcast, that carries a payment result "code"
     * to pass to the page function named in jsCallbackMethod.
     */
    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivityFixup.PAY";//微信支付
    /**
     * Local broadcast action that carries a "callback" name and an int "code", which the receiver
     * hands straight to the page as callback('code').
     */
    public static final String JPUSH_ACTION = "com.telvolio.webapp.activity.MainActivityFixup.PUSH";//极光推送

    /**
     * Name of the page function to call with the payment result; onPayCallback clears it after one
     * call, so each payment needs it set again.
     */
    public static String jsCallbackMethod;//微信支付回调给js的方法名

    /**
     * Read from resources by initConfig before the drawer and tabs are built; openLeftMenu and
     * closeLeftMenu also do nothing while it is false.
     */
    private boolean isLeftMenu;
    private boolean isBottomMenu;

    /**
     * True for 2000 ms after a first back press in doubleClick; a second press inside that window
     * goes to quit.
     */
    private boolean mIsExit;

    private MyFragmentTabHost mTabHost;
    private WebFragmentFixup currentFragment;

    /**
     * Two entries from R.array.main_backgroud: index 0 is a color string, index 1 a mipmap name
     * used when the color is empty.
     */
    private String[] mBackgroudRes;
    private DrawerLayoutFixup mDrawerLayout;

    private UpDateControl upDateControl;
    private CustomDialog qrDialog;

    /**
     * Number of bottom menu items, set only when the bottom menu is enabled, and passed to each
     * popup menu.
     */
    private int bottomSize;

    /**
     * Parsed bottom.json, holding the items, colors, text size, bar height and the default tab
     * index.
     */
    private Menus2 menus2;

    private ActionMenuPopuWindow popuWindow;
    private CustomDialog customDialog;
    private PayPushBroadcast wxPayBroadcast = new PayPushBroadcast();

    /**
     * Set by CheckUpdate events with getDialogOrPage 0 and 1 respectively; the update check runs
     * only once both are true, whichever arrives first. Nothing here resets them, so any later
     * CheckUpdate event repeats the check.
     */
    private boolean ifSplashDismiss = false;
    private boolean ifPageFinished = false;

    @Override
    public void initView() {

        // Reads the app's signing certificates and logs their digest in lower case; a missing
        // package only prints the stack trace and startup continues.
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), PackageManager.GET_SIGNATURES);
            String signatureDigest = ApplicationGenerateUtils.getSignatureDigest(packageInfo);

            if (!TextUtils.isEmpty(signatureDigest)) {
                signatureDigest = signatureDigest.toLowerCase();
                L.e(signatureDigest);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both actions go to one receiver registered with LocalBroadcastManager, so only
        // broadcasts sent in this process through the same manager reach it; onDestroy unregisters
        // it.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(PAY_ACTION);//微信支付
        iFilter.addAction(JPUSH_ACTION);//极光推送
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayBroadcast, iFilter);

        // The splash is shown through getFragmentManager, separately from the support fragment
        // manager that holds the tab fragments and the left menu.
        SplashFragment splashFragment = new SplashFragment();
        splashFragment.show(getFragmentManager(),"splashFragment");

        // The presenter reports back through initMainDatas or error.
        PageDataPresenter presenter = new PageDataPresenter(this);
        presenter.initPageData(mcontext);

        // Push is initialised only when the is_push_message resource is true.
        if (getResources().getBoolean(R.bool.is_push_message)) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
        // Pairs with the unregister in onDestroy; it lets onEventMainThread receive CheckUpdate
        // events.
        EventBus.getDefault().register(this);
        // Must precede initLeftMenu and initBottom, which read isLeftMenu and isBottomMenu.
        initConfig();
        // requestWindowFeature is only allowed before setContentView, which is why the window
        // setup comes first; a NavBarAlpha value accepted by Utils.isAlpha gives a title-less
        // full-screen window.
        if (Utils.isAlpha(getResources().getString(R.string.NavBarAlpha))) {
            //隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //定义全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the layout extends under the status bar with stable insets,
            // and the status bar takes the stateBarColor color.
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.stateBarColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the status bar is made translucent and SystemBarTintManager paints
            // stateBarColor behind it and the navigation bar.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(ContextCompat.getColor(this, R.color.stateBarColor));
        }
        // Picks the full-screen layout variant when alpha passes Utils.isAlpha; the init steps
        // below look up their views in whichever layout is set here.
        if (Utils.isAlpha(alpha)) {
            setContentView(R.layout.activity_main_fixup_full);
        } else {
            setContentView(R.layout.activity_main_fixup);
        }
        initCopyright();
        initLeftMenu();
        initBottom();

        //更新
        upDateControl = new UpDateControl(mcontext);
    }

    private void initConfig() {
        // Both come from resource booleans, so the drawer and tab choices they drive stay fixed
        // for the life of the activity.
        isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
        isBottomMenu = getResources().getBoolean(R.bool.is_bottom_menu);
    }

    //显示版权
    private void initCopyright() {

        if (getResources().getBoolean(R.bool.is_copyrightBtn)) {
            TextView copyright = (TextView) findViewById(R.id.copyright);
            if (Utils.isAlpha(alpha)) {
                // The background alpha is the parsed value of alpha on the 0–255 scale, so for
                // example "128" gives about half opacity.
                copyright.getBackground().setAlpha(Integer.parseInt(alpha));
            }
            copyright.setVisibility(View.VISIBLE);
            copyright.setText(getResources().getString(R.string.copyrightTitle));
            copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WebFragmentFixup) getCurrentFragment()).getBrowser().loadUrl(getResources().getString(R.string.copyrightUrl));
                }
            });
        }
    }

    //初始化左边栏
    private void initLeftMenu() {

        // A transparent scrim leaves the content undimmed while the drawer is open.
        mDrawerLayout = (DrawerLayoutFixup) findViewById(R.id.id_drawerLayout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);//隐藏阴影部分
        // is_swipe "2" lets the user swipe the drawer open; any other value keeps it locked
        // closed, so it opens only from code such as openLeftMenu.
        if (getResources().getString(R.string.is_swipe).equals("2")) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);//可抽拉模式
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//锁定关闭模式
        }

        if (isLeftMenu) {

            // The menu fragment is added to left_menu_content only when the left menu is enabled.
            getSupportFragmentManager().beginTransaction().add(R.id.left_menu_content, new MenuLeftFragment()).commit();

            if (getResources().getBoolean(R.bool.is_left_menu_zoom) || getResources().getBoolean(R.bool.is_left_menu_move)) {

                // With zoom or move, the content is scaled or shifted aside while sliding, so the
                // drawer layout's own background shows around it; that background is set here.
                mBackgroudRes = getResources().getStringArray(R.array.main_backgroud);

                // For example, an empty color with "bg_menu" at index 1 uses the mipmap of that
                // name, while a color string at index 0 is parsed and used instead;
                // Color.parseColor throws on a malformed color.
                if (TextUtils.isEmpty(mBackgroudRes[0])) {
                    mDrawerLayout.setBackgroundResource(ResourcesUtil.getMipmapId(this, mBackgroudRes[1]));
                } else {
                    mDrawerLayout.setBackgroundColor(Color.parseColor(mBackgroudRes[0]));
                }
                if (getResources().getString(R.string.is_swipe).equals("2")) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);//可抽拉模式
                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//锁定关闭模式
                }
                // The slide listener is installed only for zoom or move; otherwise the drawer
                // slides over content that stays in place.
                initEvents();
            }
        }
    }

    private void initEvents() {

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            //抽屉状态的改变
            @Override
            public void onDrawerStateChanged(int newState) {
                L.d("newState:" + newState);
            }

            //抽屉滑动回调
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of a DrawerLayout is its main content view. slideOffset runs from 0
                // closed to 1 open, so scale runs from 1 to 0; at slideOffset 0.5, scale is 0.5,
                // rightScale 0.9 and drawer alpha 0.8.
                View mContent = mDrawerLayout.getChildAt(0);
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                // Move mode only shifts the content by the drawer's width times slideOffset, e.g.
                // a 600 px drawer at 0.5 shifts it 300 px; zoom mode, checked first, also scales
                // both views.
                if (!getResources().getBoolean(R.bool.is_left_menu_zoom)) {
                    if (getResources().getBoolean(R.bool.is_left_menu_move)) {
                        Log.d("tag", "slideOffset:" + slideOffset + ",scale:" + scale + ",rightScale:" + rightScale);
                        // 内容区域在X轴上随菜单宽度平移
                        ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
                        ViewHelper.setPivotX(mContent, 0);
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.invalidate();
                    }
                } else {
                    // Only a drawer tagged "LEFT" drives the zoom; the browser switches to a
                    // software layer while it animates and back to none in onDrawerClosed.
                    if (drawerView.getTag().equals("LEFT")) {//显示左边菜单栏
                        ((WebFragmentFixup) getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        // leftScale grows from 0.7 closed to 1 open while the content shrinks from
                        // 1 to 0.8, pivoting on its left edge at mid height.
                        float leftScale = 1 - 0.3f * scale;
                        ViewHelper.setScaleX(drawerView, leftScale);
                        ViewHelper.setScaleY(drawerView, leftScale);
                        ViewHelper.setScaleX(mContent, rightScale);
                        ViewHelper.setScaleY(mContent, rightScale);
                        ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
                        ViewHelper.setPivotX(mContent, 0);
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.postInvalidate();
                    }
                }
            }

            //抽屉打开的回调
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            //抽屉关闭的回调
            @Override
            public void onDrawerClosed(View drawerView) {
                // 恢复为平时模式
                L.d("closed");
                ((WebFragmentFixup) getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_NONE);
            }
        });
    }

    private void initBottom() {

        // The tab host must be set up with the support fragment manager and realtabcontent before
        // loadProperties adds the tabs.
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Dividers between tab indicators are turned off on API levels above GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        // After loading, the default tab is menus2's defIndex, or 0 when menus2 is null.
        loadProperties();
        if (menus2 != null) {
            mTabHost.setCurrentTab(menus2.getDefIndex());
        } else {
            mTabHost.setCurrentTab(0);
        }
        // With the bottom menu off the tabs are still added with their fragments; only the bar is
        // hidden.
        if (!isBottomMenu) {
            mTabHost.setVisibility(View.GONE);
        }
    }

    private void loadProperties() {
        // An empty or missing bottom.json throws JsonParseException out of initView, as nothing
        // here catches it.
        String json = Utils.readJsonFileFromAsset(MainActivityFixup.this, "bottom.json");
        if (TextUtils.isEmpty(json)) {
            throw new JsonParseException("json 解析异常");
        }
        menus2 = GsonUtils.jsonToBean(json, Menus2.class);
        // viewHeight, when set, is a dp value converted to pixels for the whole tab host height,
        // e.g. "50" gives 50 dp.
        if (!TextUtils.isEmpty(menus2.getViewHeight())) {
            FrameLayout.LayoutParams paramsAll = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(MainActivityFixup.this, Integer.parseInt(menus2.getViewHeight())));
            mTabHost.setLayoutParams(paramsAll);
        }
        boolean isAllTextOrIcon = false;
        if (isBottomMenu) {

            // Style 1 shows text and icon, 2 icon only, 3 text only. isAllTextOrIcon is true when
            // every item is style 3 or every item is style 2; an empty list also counts, since 0
            // equals 0.
            int textOnlyCount = 0;
            int iconOnlyCount = 0;
            for (MenuItem2 item : menus2.getItems()) {
                if (item.getStyle() == 3) {
                    textOnlyCount++;
                }
                if (item.getStyle() == 2) {
                    iconOnlyCount++;
                }
            }
            if (textOnlyCount == menus2.getItems().size() || iconOnlyCount == menus2.getItems().size()) {
                isAllTextOrIcon = true;
            }
            bottomSize = menus2.getItems().size();
        }

        int k = 0;
        for (MenuItem2 item : menus2.getItems()) {

            // Tags run "tab0", "tab1" and so on; getCurrentFragment looks fragments up by the
            // current tab's tag.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + k);
            // 设置Tab按钮的图标
            View view = LayoutInflater.from(MainActivityFixup.this).inflate(R.layout.tab_indicator, null);
            // Indicators are styled only when the bar is shown; otherwise the inflated view is
            // added unstyled.
            if (isBottomMenu) {
                int norColor = Color.parseColor(menus2.getItemNormalColor());
                int checkedColor = Color.parseColor(menus2.getItemPressColor());
                String size = menus2.getItemTextSize();
                // The background is a state drawable from the normal and pressed colors in
                // bottom.json; parseColor throws on a malformed color string.
                view.setBackgroundDrawable(SelectorUtils.generatorDrawableState(norColor, checkedColor));
                if (Utils.isAlpha(alpha)) {
                    view.getBackground().setAlpha(Integer.parseInt(alpha));
                }

                TextView tab_title = (TextView) view.findViewById(R.id.tab_title);
                ImageView tab_icon = (ImageView) view.findViewById(R.id.ivTabIcon);
                if (!TextUtils.isEmpty(size)) {
                    tab_title.setTextSize(Integer.parseInt(size));
                }
                // In an all-text bar the icon is hidden and the title fills a 45 dp row; in a
                // mixed bar a style 3 item keeps its icon view, with no image set.
                if (item.getStyle() == 1 || item.getStyle() == 3) {//等于1或3时设置文字
                    if (isAllTextOrIcon) {
                        tab_icon.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.dip2px(MainActivityFixup.this, 45));
                        tab_title.setLayoutParams(params);
                    }
                    String textNormalColor = menus2.getTextNormalColor();
                    String textPressColor = menus2.getTextPressColor();
                    ColorStateList textStateColor = SelectorUtils.createColorStateList(Color.parseColor(textNormalColor), Color.parseColor(textPressColor));
                    tab_title.setTextColor(textStateColor);
                    tab_title.setText(item.getName());
                }
                if (item.getStyle() == 1 || item.getStyle() == 2) {//等于2或者是1时显示图标
                    StateListDrawable iconStateDrawable = SelectorUtils.generatorDrawableState(MainActivityFixup.this, item.getIconNormal(), item.getIconPress());
                    tab_icon.setImageDrawable(iconStateDrawable);
                    // Icon-only items hide the title and let the icon fill a 45 dp row, scaled
                    // with CENTER_INSIDE so it fits without cropping.
                    if (item.getStyle() == 2) {
                        tab_title.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(MainActivityFixup.this, 45));
                        tab_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        tab_icon.setLayoutParams(params);
                    }
                }
            }
            tabSpec.setIndicator(view);
            // Content views are empty placeholders; the real page is the WebFragmentFixup added
            // with the tab.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivityFixup.this);
                }
            });
            // isFirstLoad is true for the default tab, or for every tab when the bottom menu is
            // off; it goes to the fragment as an argument together with titleText and url.
            Bundle bundle = new Bundle();
            boolean isFirstLoad = false;
            if (k == menus2.getDefIndex() || !isBottomMenu) {
                isFirstLoad = true;
            }
            bundle.putBoolean("isFirstLoad", isFirstLoad);
            bundle.putString("titleText", item.getTitle());
            bundle.putString("url", item.getUrl());
            mTabHost.addTab(tabSpec, WebFragmentFixup.class, bundle);
            // The touch listener on each indicator handles button-style items and reselection
            // before the tab host sees the touch; k must match the child index of the tab just
            // added.
            mTabHost.getTabWidget().getChildAt(k).setOnTouchListener(new OnTouchListener(k, item));
            k++;
        }
    }

    /**
     * Hands the current page to onAwakeOtherBrowser with an empty argument; reached from button
     * function "4".
     */
    public void openBrowser() {
        ((WebFragmentFixup) getCurrentFragment()).onAwakeOtherBrowser("");
    }

    /**
     * Shows the item's submenu 5 px below the touched indicator, with bottomSize passed alongside
     * the items.
     */
    private void popupMenu(View c, MenuItem2 item) {
        popuWindow = new ActionMenuPopuWindow(MainActivityFixup.this, item.getBottomMenu(), bottomSize);
        if (popuWindow != null) {
            popuWindow.showAsDropDown(c, 0, 5);
        }
    }

    /**
     * Returns the fragment whose tag equals the current tab's tag, or null if none is found; most
     * callers cast the result to WebFragmentFixup directly.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    @Override
    public void onBackPressed() {

        // Three outcomes: go back in the page, start the double-press exit, or exit at once. With
        // is_exit_dialog on and exit_mode "0", a page with history goes back only while
        // Utils.isNetworkAvailable returns nonzero; any other exit_mode goes straight to
        // doubleClick.
        Log.d("tag", "onBackPressed");
        if (getResources().getBoolean(R.bool.is_exit_dialog)) {
            if (getResources().getString(R.string.exit_mode).equals("0")) {
                if (Utils.isNetworkAvailable(MainActivityFixup.this) != 0) {
                    if (((WebFragmentFixup) getCurrentFragment()).canGoback()) {
                        ((WebFragmentFixup) getCurrentFragment()).browser.goBack();
                    } else {
                        doubleClick();
                    }
                } else {
                    doubleClick();
                }
            } else {
                doubleClick();
            }
        } else {
            // Without the exit dialog, a back press with no page history or no network removes the
            // js_orientation preference, finishes every activity through ScreenManager and ends
            // the process with no confirmation.
            if (Utils.isNetworkAvailable(MainActivityFixup.this) != 0 && ((WebFragmentFixup) getCurrentFragment()).canGoback()) {
                ((WebFragmentFixup) getCurrentFragment()).browser.goBack();
            } else {
                SPUtils.remove(MainActivityFixup.this, "js_orientation");
                ScreenManager.getScreenManager().finishAllActivity();
                System.exit(0);
            }
        }
    }


    //双击退出
    private void doubleClick() {
        // On the first press it goes back in the page if it can, then arms mIsExit for 2000 ms. A
        // second press within that time calls quit, which asks for confirmation rather than
        // exiting.
        if (mIsExit) {
            quit();
        } else {
            if (((WebFragmentFixup) getCurrentFragment()).canGoback()) {
                ((WebFragmentFixup) getCurrentFragment()).browser.goBack();
            }
            mIsExit = true;
            // The Handler is bound to the calling thread's looper, here the main thread, so the
            // reset runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsExit = false;
                }
            }, 2000);

        }
    }


    /**
     * Only logs the initial page data from the presenter started in initView; error ignores
     * failures.
     */
    @Override
    public void initMainDatas(final InitDataMode response) {
        L.d(response.toString());
    }

    @Override
    public void error(String msg, Object tag) {
    }


    /**
     * A result starting with "http" (so "https" too) is loaded in the current tab; anything else
     * is shown as text in a dialog whose confirm button just dismisses it.
     */
    private void codeResult(String resultStr) {
        if (resultStr.startsWith("http")) {
            ((WebFragmentFixup) getCurrentFragment()).getBrowser().loadUrl(resultStr);
        } else {
            qrDialog = new CustomDialog(MainActivityFixup.this, resultStr, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.dismiss();
                }
            });
            qrDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests returning from the settings page are checked first; when one of them finds its
        // permission granted, nothing else runs.
        super.onActivityResult(requestCode, resultCode, data);

        //权限处理结果
        if (onActivityResutlForPermission(requestCode)) {
            return;
        }

        // 1000 is the scan result, which needs data carrying "callback" and "data" extras.
        if (requestCode == 1000 && data != null) {//扫码
            final String jsCallback = data.getStringExtra("callback");
            final String content = data.getStringExtra("data");

            final Browser browser = ((WebFragmentFixup) getCurrentFragment()).getBrowser();
            // Posted to the browser so the handling runs on its message queue, on the main thread.
            browser.post(new Runnable() {
                @Override
                public void run() {
                    // QRCODE_TYPE 1 marks a scan from the built-in scan function, which goes to
                    // codeResult; any other value marks a scan the page asked for.
                    if (Constants.QRCODE_TYPE == 1) {//扫一扫（功能二维码）
                        codeResult(content);
                    } else {//Webview扫码二维码
                        // With controlQRCodeResult "0" the page's callback gets the raw text.
                        // Backslashes are doubled first so that the backslashes added for quotes
                        // and line breaks are not doubled again; e.g. a'b becomes
                        // javascript:cb('a\'b'), and a null content becomes the text null.
                        if (Constants.controlQRCodeResult.equals("0")) {
                            // 扫码内容放进js字符串前先转义
                            String safeContent = content == null ? null : content.replace("\\", "\\\\")
                                    .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                            String javascript = "javascript:" + jsCallback + "('" + safeContent + "')";
                            ((WebFragmentFixup) getCurrentFragment()).getBrowser().loadUrl(javascript);
                        } else {
                            codeResult(content);
                        }
                        // Resets to the built-in scan type after a page-requested scan, so the
                        // next scan goes to codeResult unless the type is set again.
                        Constants.QRCODE_TYPE = 1;
                    }
                }
            });
        } else {
            // Other codes go to the current fragment (file upload results), then to the Tencent
            // SDK, then to LoginManage.mSsoHandler if one exists; each of them receives every such
            // result.
            currentFragment = (WebFragmentFixup) getCurrentFragment();
            if (currentFragment != null) {//文件上传
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }

            //第三方登陆QQ处理
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            });

            //第三方登陆新浪处理Sina
            if (LoginManage.mSsoHandler != null) {
                LoginManage.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 从设置页返回后，权限已授予则继续对应操作并返回true
     */
    public boolean onActivityResutlForPermission(int reqeustCode) {
        // Codes 1100, 1200, 1300 and 1400 mirror the runtime requests 110, 120, 130 and 140 in
        // onRequestPermissionsResult and repeat the same action once the permission was granted in
        // settings. If it is still denied the method returns false, so onActivityResult also
        // passes the code to the fragment and login handlers.
        switch (reqeustCode) {
            case 1100://扫码
                // With the camera granted, the scanner is reopened through OverrideUrlUtils on the
                // browser's queue.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    ((WebFragmentFixup) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.qrcoderWithCallback(MainActivityFixup.this);
                        }
                    });
                    return true;
                }
                break;
            case 1200://WRITE_EXTERNAL_STORAGE 检查存储权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // With storage granted, the update check that was waiting on it runs.
                    upDateControl.checkUpDate1();
                    return true;
                }
                break;
            case 1300://定位
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // With location granted, the callback name the browser stored is reused and
                    // the fragment fetches and reports the location.
                    final String jsCallback = ((WebFragmentFixup) getCurrentFragment()).getBrowser().callbackLocation;
                    ((WebFragmentFixup) getCurrentFragment()).getLocationResult(jsCallback);
                    return true;
                }
                break;
            case 1400://android读取手机权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // With phone state granted, the stored callback gets Utils.getIMEI's value as
                    // a quoted string.
                    final String jsCallback = ((WebFragmentFixup) getCurrentFragment()).getBrowser().callbackPhoneState;
                    ((WebFragmentFixup) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            String javascript = "javascript:" + jsCallback + "('" + Utils.getIMEI(MainActivityFixup.this) + "')";
                            ((WebFragmentFixup) getCurrentFragment()).getBrowser().loadUrl(javascript);
                        }
                    });
                    return true;
                }
                break;


        }
        return false;
    }

    /**
     * The dialog is built once and reused until onDestroy clears it; confirming removes
     * js_orientation, finishes all activities and exits the process.
     */
    public void quit() {
        if (customDialog == null) {
            customDialog = new CustomDialog(mcontext, "确定退出吗？", "取消", "确定",
                    null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtils.remove(MainActivityFixup.this, "js_orientation");
                    ScreenManager.getScreenManager().finishAllActivity();
                    System.exit(0);
                }
            });
        }
        customDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Undoes initView's registrations and releases the updater and the exit dialog.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (upDateControl != null) {
            upDateControl.destory();
        }
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayBroadcast);
    }


    /**
     * 处理检查升级结果
     */
    public void onEventMainThread(CheckUpdate checkUpdate) {

        // getDialogOrPage 1 marks the page finished and 0 marks the splash dismissed.
        if (checkUpdate.getDialogOrPage() == 1) {
            ifPageFinished = true;
        }
        if(checkUpdate.getDialogOrPage() == 0){
            ifSplashDismiss = true;
        }
        if(ifSplashDismiss && ifPageFinished){
            // When storage is not granted, the permission_storage_key preference is already set
            // and no rationale is due (typically after "don't ask again"), a runtime request would
            // not prompt, so the user is sent to the app's settings page with code 1200.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                String wStrage = (String) SPUtils.get(MainActivityFixup.this, "permission_storage_key", "");
                if (!TextUtils.isEmpty(wStrage) && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivityFixup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog dialog = new AlertDialog.Builder(MainActivityFixup.this)
                            .setMessage("需要您开启存储权限!")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 1200);
                                }
                            }).create();
                    dialog.show();
                } else {
                    // On the first request the preference is marked and the permission is asked
                    // for at run time with code 120, answered in onRequestPermissionsResult.
                    if (TextUtils.isEmpty(wStrage)) {
                        SPUtils.put(MainActivityFixup.this, "permission_storage_key", "1");
                    }
                    ActivityCompat.requestPermissions(MainActivityFixup.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            120);
                }
            } else {//已经授权
                // Already granted, so the update check runs right away.
                upDateControl.checkUpDate1();
            }
        }


    }

    /**
     * 开启左边菜单栏
     */
    public void openLeftMenu() {
        // Posted to the drawer's queue and ignored when the left menu is disabled; the
        // locked-closed mode still allows opening from code.
        if (isLeftMenu) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    /**
     * 关闭左边菜单栏
     */
    public void closeLeftMenu() {
        // Closes only when the left menu is enabled and the drawer is currently open.
        if (isLeftMenu && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawers();
                }
            });
        }
    }

    /**
     * 是否显示底部
     */
    @Override
    public void controlBottomTabLayout(final String flag) {

        // flag "0" hides the bar, any other non-empty value shows it, and null or empty toggles
        // it; e.g. two calls with "" restore the starting state.
        mTabHost.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(flag)) {
                    if (flag.equals("0")) {
                        mTabHost.setVisibility(View.GONE);
                    } else {
                        mTabHost.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTabHost.getVisibility() == View.GONE) {
                        mTabHost.setVisibility(View.VISIBLE);
                    } else {
                        mTabHost.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    //底部切换时
    @Override
    public void onTabChanged(String tabId) {
        // Looks up the fragment of the newly selected tab and calls onTabReselect on it if it
        // implements OnTabReselectListener.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
            OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
            listener.onTabReselect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes an open exit dialog for the new screen size before the base class handles the
        // change.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.resetSize();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Share responses arrive as a new intent and are passed to the share API with this
        // activity as the response handler.
        if (ShareManage.mIWeiboShareAPI != null) {
            ShareManage.mIWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // errCode 0 shows success, 1 cancel and 2 failure; any other code shows nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored; otherwise only
        // grantResults[0] is read.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // 120 comes from the storage request in onEventMainThread; the other cases match codes
            // 1100, 1300 and 1400 in onActivityResutlForPermission.
            case 120: {//检查存储权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    upDateControl.checkUpDate1();
                }
                break;
            }

            case 110://扫码相机权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((WebFragmentFixup) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.qrcoderWithCallback(MainActivityFixup.this);
                        }
                    });
                }
                break;
            case 130://定位权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String jsCallback = ((WebFragmentFixup) getCurrentFragment()).getBrowser().callbackLocation;
                    ((WebFragmentFixup) getCurrentFragment()).getLocationResult(jsCallback);
                }
                break;
            case 140://android读取手机权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String jsCallback = ((WebFragmentFixup) getCurrentFragment()).getBrowser().callbackPhoneState;
                    ((WebFragmentFixup) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            String javascript = "javascript:" + jsCallback + "('" + Utils.getIMEI(MainActivityFixup.this) + "')";
                            ((WebFragmentFixup) getCurrentFragment()).getBrowser().loadUrl(javascript);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 支付回调
     *
     * @param code
     */
    private void onPayCallback(final String code, final WebView view) {
        // Does nothing when no callback name is set. The call runs on the view's queue and then
        // clears the name, so a repeated broadcast is not delivered twice; e.g. name payDone and
        // code 0 give javascript:payDone('0').
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + jsCallbackMethod + "('" + code + "')";

                    view.loadUrl(url);
                    jsCallbackMethod = null;
                }
            });
        }
    }

    class PayPushBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payment code is a string extra; appending "" turns a missing extra into the text
            // "null".
            if (PAY_ACTION.equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                L.d("pay code " + code);
                onPayCallback(code + "", ((WebFragmentFixup) getCurrentFragment()).getBrowser());
            } else if (JPUSH_ACTION.equals(intent.getAction())) {
                // Push callbacks take an int code, 0 when the extra is absent, passed to the named
                // function on the current browser.
                final Browser view = ((WebFragmentFixup) getCurrentFragment()).getBrowser();
                final String callback = intent.getStringExtra("callback");
                final int code = intent.getIntExtra("code", 0);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + callback + "('" + code + "')";
                        view.loadUrl(url);
                    }
                });
            }
        }
    }

    /**
     * One instance is attached to each indicator, holding that tab's index and menu item.
     */
    private class OnTouchListener implements View.OnTouchListener {
        private int index;
        private MenuItem2 item;

        private OnTouchListener(int i, MenuItem2 item1) {
            index = i;
            item = item1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch, so the tab host does not switch tabs.
            boolean flag = true;
            // Only ACTION_DOWN on an item with no URL and a btnFunction acts as a button: "0" to
            // "10" map to share, scan, about, clear cache, open browser, forward, back, reload,
            // quit, left menu and submenu, most posted as EventBus strings. Any other value does
            // nothing yet still consumes the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(item.getUrl()) && !TextUtils.isEmpty(item.getBtnFunction())) {
                switch (item.getBtnFunction()) {
                    case "0":
                        EventBus.getDefault().post("share");
                        break;
                    case "1":
                        EventBus.getDefault().post("qrzxing");
                        break;
                    case "2":
                        Intent intentAbout = new Intent(MainActivityFixup.this, AboutActivity.class);
                        startActivity(intentAbout);
                        break;
                    case "3":
                        EventBus.getDefault().post("clearCache");
                        break;
                    case "4":
                        openBrowser();
                        break;
                    case "5":
                        EventBus.getDefault().post("goForward");
                        break;
                    case "6":
                        EventBus.getDefault().post("goBack");
                        break;
                    case "7":
                        EventBus.getDefault().post("reload");
                        break;
                    case "8":
                        quit();
                        break;
                    case "9":
                        openLeftMenu();
                        break;
                    case "10":
                        // The submenu opens only when the item has at least one entry.
                        if (item.getBottomMenu() != null && item.getBottomMenu().size() > 0) {
                            popupMenu(v, item);
                        }
                        break;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mTabHost.getCurrentTabView())) {

                // Touching the already selected tab reselects it when its fragment implements
                // OnTabReselectListener and consumes the touch; otherwise the touch passes through
                // to normal tab switching.
                Fragment currentFragment = MainActivityFixup.this.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
                    OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                    listener.onTabReselect();
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }

            return flag;
        }
    }
}
