/*
 * Robolectric tests that drive the main screen from end to end. They cover the bottom tabs built
 * from the menu configuration, the nav bar, the left drawer, page progress and error states, the
 * loading and time-out dialogs, EventBus commands, the back key and sharing. Tests marked with the
 * mcc999 qualifier run against an alternate resource set, which puts the app into its other
 * configuration, so both variants get checked. Each test calls start() first and relies on AppTest
 * for static resets and teardown.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.momo.zxing.activity.CaptureActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.telvolio.kfajigq.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.manage.ShareManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private TabHost host() {
        return find(android.R.id.tabhost);
    }

    private View tab(int index) {
        // Tab indexes follow the order in which the tabs were added.
        return host().getTabWidget().getChildTabViewAt(index);
    }

    private TextView title(int index) {
        return tab(index).findViewById(R.id.tab_title);
    }

    @Test
    public void startShowsOneTabPerItemAndLoadsTheDefaultPage() {
        start();
        // Expects four tabs, with tab 0 selected and its page loading HOME right after start.
        assertEquals(4, host().getTabWidget().getTabCount());
        assertEquals("首页", title(0).getText());
        assertEquals(HOME, lastUrl());
    }

    @Test
    public void tabsFollowBottomJsonKeepTheirPagesAndReturnOnReselect() {
        start();
        // The selected tab 0 uses the press colour and the unselected tab 1 the normal colour, at
        // 12 px under the test's default density. Tab 2 is icon-only: its title is gone, but its
        // icon is set.
        assertEquals(Color.parseColor("#1E88E5"), title(0).getCurrentTextColor());
        assertEquals(Color.parseColor("#757575"), title(1).getCurrentTextColor());
        assertEquals(12f, title(1).getTextSize(), 0.1f);
        assertEquals(View.GONE, title(2).getVisibility());
        assertNotNull(((ImageView) tab(2).findViewById(R.id.ivTabIcon)).getDrawable());

        WebFragmentFixup home = page();
        // Home is first moved away from HOME. Switching to tab 1 loads that tab's own page and
        // hides the home fragment without removing it.
        home.getBrowser().loadUrl(HOME + "moved");
        host().setCurrentTab(1);
        assertEquals(HOME + "find", lastUrl());
        assertTrue(home.isHidden());
        host().setCurrentTab(0);
        // Coming back gives the same fragment instance, yet its last URL is HOME again rather than
        // the moved one.
        assertSame(home, page());
        assertEquals(HOME, lastUrl());
        page().getBrowser().loadUrl(HOME + "moved");
        // Tapping the tab that is already selected also sends its page back to HOME.
        touch(tab(0));
        assertEquals(HOME, lastUrl());
    }

    @Test
    public void tabButtonsScanAndOpenTheSubMenu() {
        start();
        // The camera is granted first, so checkPermission returns true and the scanner starts
        // instead of a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        touch(tab(2));
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Tab 3 opens the sub-menu popup. Clicking its second row loads HOME plus about into the
        // current page and dismisses the popup.
        touch(tab(3));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        assertEquals(HOME + "about", lastUrl());
        assertFalse(popup.isShowing());
    }

    @Test
    public void navBarShowsTitlesAndRunsItsButtons() {
        start();
        TextView title = pageView(R.id.navTitle);
        // On the home tab, a page title does not replace the configured title; on tab 1 the same
        // page title is shown.
        shadowWeb().getWebChromeClient().onReceivedTitle(web(), "网页标题");
        assertEquals("首页", title.getText());
        // The menu button opens the drawer after 500 ms of animation, and the share button shows
        // the share choice dialog.
        pageView(R.id.ivOpenLeft).performClick();
        idle(500);
        assertTrue(((DrawerLayout) find(R.id.id_drawerLayout)).isDrawerOpen(Gravity.START));
        pageView(R.id.share).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        host().setCurrentTab(1);
        shadowWeb().getWebChromeClient().onReceivedTitle(web(), "网页标题");
        assertEquals("网页标题", ((TextView) pageView(R.id.navTitle)).getText());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void translucentNavBarHidesTitleAndOpensAbout() {
        start();
        // In the variant configuration the nav bar, its title and the menu button are all hidden.
        assertEquals(View.GONE, pageView(R.id.navLayout).getVisibility());
        assertEquals(View.GONE, pageView(R.id.navTitle).getVisibility());
        assertEquals(View.GONE, pageView(R.id.ivOpenLeft).getVisibility());
        pageView(R.id.share).performClick();
        // Here the share button starts AboutActivity instead. The test builds that activity from
        // the captured intent to check its name and version texts.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("网页应用", ((TextView) about.findViewById(R.id.tvAppName)).getText());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText());
    }

    private void swipeFromLeftEdge(View view) {
        long now = SystemClock.uptimeMillis();
        // The drag starts 5 px from the left edge and moves to 260 px. All events share one
        // timestamp, so only position drives the drag.
        float[] xs = {5, 60, 150, 260};
        for (int i = 0; i < xs.length; i++) {
            // The first event is a down, the last an up, and those in between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs[i], 200, 0));
        }
        idle(500);
    }

    @Test
    public void leftMenuOpensBySwipeMovesTheContentAndLoadsItsItem() {
        start();
        DrawerLayout drawer = find(R.id.id_drawerLayout);
        swipeFromLeftEdge(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Opening the drawer shifts the content view by about 240 px, within a tolerance of 1.
        assertEquals(240f, drawer.getChildAt(0).getTranslationX(), 1f);
        ListView menu = (ListView) ((ViewGroup) find(R.id.left_menu_content)).getChildAt(0);
        // Clicking the second left-menu entry loads HOME plus news and closes the drawer.
        shadowOf(menu).performItemClick(1);
        idle(500);
        assertEquals(HOME + "news", lastUrl());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void lockedLeftMenuIgnoresSwipeAndZoomsTheContent() {
        start();
        DrawerLayout drawer = find(R.id.id_drawerLayout);
        swipeFromLeftEdge(drawer);
        // In the variant the edge swipe is ignored, but openLeftMenu still opens the drawer and
        // scales the content to 0.8 instead of shifting it.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        activity.openLeftMenu();
        idle(500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals(0.8f, drawer.getChildAt(0).getScaleX(), 0.01f);
    }

    @Test
    public void pageLifeShowsProgressAndErrorAndReloads() {
        start();
        // Progress 50 makes the bar visible with value 50.
        shadowWeb().getWebChromeClient().onProgressChanged(web(), 50);
        ProgressBar progress = pageView(R.id.webProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());
        // An error for HOME shows the error layout. The reload button counts one reload, and a
        // finished page hides the error again and calls appFinishiLoad in JavaScript.
        shadowWeb().getWebViewClient().onReceivedError(web(), -2, "error", HOME);
        assertEquals(View.VISIBLE, pageView(R.id.layoutError).getVisibility());
        pageView(R.id.imgReload).performClick();
        assertEquals(1, shadowWeb().getReloadInvocations());
        finishPage();
        assertEquals(View.GONE, pageView(R.id.layoutError).getVisibility());
        assertEquals("javascript:appFinishiLoad()", lastUrl());
        ((PtrFrameLayout) pageView(R.id.id_swipe_ly)).autoRefresh();
        // autoRefresh needs simulated time to complete its animation and trigger the refresh,
        // which is counted as the second reload.
        idle(2000);
        assertEquals(2, shadowWeb().getReloadInvocations());

        // With no active network, the start of a page load shows a no-network toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowWeb().getWebViewClient().onPageStarted(web(), HOME, null);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void loadingDialogAndTimeOutDialogReload() throws InterruptedException {
        start();
        // In the variant, a ProgressDialog is showing straight after start and closes once the
        // page finishes and progress reaches 100.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finishPage();
        shadowWeb().getWebChromeClient().onProgressChanged(web(), 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A new page start shows the loading dialog again.
        shadowWeb().getWebViewClient().onPageStarted(web(), HOME + "next", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // waitUntil mixes real sleeps with looper time, so the time-out dialog appears whichever
        // one drives it.
        waitUntil(() -> "数据加载失败".equals(message()));
        Dialog timeOut = ShadowDialog.getLatestDialog();
        // OK on the time-out dialog reloads once and closes it.
        timeOut.findViewById(R.id.btnOk).performClick();
        assertEquals(1, shadowWeb().getReloadInvocations());
        assertFalse(timeOut.isShowing());
        shadowWeb().getWebViewClient().onPageStarted(web(), HOME, null);
        // After the activity is destroyed mid-load, 1.5 s pass without a new dialog, so no
        // time-out dialog replaces the loading one.
        close();
        Dialog loading = ShadowDialog.getLatestDialog();
        Thread.sleep(1500);
        idle(10);
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eventsDriveTheCurrentPage() {
        start();
        // EventBus string events act on the current page: clearCache clears and toasts, goBack
        // goes back, reload reloads, and a URL string is loaded.
        EventBus.getDefault().post("clearCache");
        assertTrue(shadowWeb().wasClearCacheCalled());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        shadowWeb().setCanGoBack(true);
        EventBus.getDefault().post("goBack");
        assertEquals(1, shadowWeb().getGoBackInvocations());
        EventBus.getDefault().post("reload");
        assertEquals(1, shadowWeb().getReloadInvocations());
        EventBus.getDefault().post("http://example.org/x");
        assertEquals("http://example.org/x", lastUrl());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, qrzxing starts the scanner for a result.
        EventBus.getDefault().post("qrzxing");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        EventBus.getDefault().post("share");
        // The first share is ignored, and the one after 1000 ms of simulated time shows the
        // dialog, matching the one-second window of Utils.filter.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(1000);
        EventBus.getDefault().post("share");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backGoesBackThenAsksTwiceToQuit() {
        start();
        shadowWeb().setCanGoBack(true);
        // When the page can go back, the back key goes back in the WebView instead of asking to
        // quit.
        activity.onBackPressed();
        assertEquals(1, shadowWeb().getGoBackInvocations());
        shadowWeb().setCanGoBack(false);
        activity.onBackPressed();
        // Back presses 2100 ms apart show no quit dialog.
        idle(2100);
        activity.onBackPressed();
        assertNull(message());
        // Two quick back presses show the quit dialog, and its OK button exits with status 0 and
        // finishes the activity.
        activity.onBackPressed();
        final Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗？", message());
        expectExit(() -> quit.findViewById(R.id.btnOk).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void backOnTheFirstPageExitsWithoutTheDialog() {
        start();
        // In the variant, back on the first page exits at once without a dialog.
        expectExit(() -> activity.onBackPressed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyrightButtonLoadsTheCopyrightPage() {
        start();
        TextView copyright = find(R.id.copyright);
        assertEquals("版权所有", copyright.getText());
        copyright.performClick();
        assertEquals(HOME + "copyright", lastUrl());
    }

    @Test
    public void shareSendsThePageAndShowsTheWeiboAnswer() {
        start();
        // A description set through the JavaScript bridge ends up in the shared text.
        bridge().setDescription("页面描述");
        pageView(R.id.share).performClick();
        // The second share item goes to the system chooser, whose wrapped intent carries both the
        // description and HOME in EXTRA_TEXT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("页面描述") && text.contains(HOME));

        pageView(R.id.share).performClick();
        // The first share item creates the Weibo share API.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotNull(ShareManage.mIWeiboShareAPI);
        // Feeding the captured intent back through newIntent yields the failure toast, while an
        // intent with error code 0 yields the success toast.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }
}
