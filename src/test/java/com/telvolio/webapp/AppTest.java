/*
 * Base class for Robolectric tests of the main activity. Before each test it resets static state
 * that would leak between tests, namely the click filter's lastTime and the QR code type, and it
 * turns off report uploads in the web SDK. After each test it tears down an activity that is still
 * alive. start() builds the activity and gives the main looper 3 s of simulated time. The other
 * helpers reach the current page's WebView through its shadow, drive the looper and clock, and
 * read dialogs, toasts and started activities.
 */
package com.telvolio.webapp;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kfajigq.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动应用并操作它的测试基类
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected static final String HOME = "https://www.example.com/";
    protected ActivityController<MainActivityFixup> controller;
    protected MainActivityFixup activity;

    @Before
    public void resetStatics() {
        //X5 不向外上报日志
        QbSdk.initTbsSettings(new HashMap<>(Collections.singletonMap(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, (Object) "false")));
        // The simulated clock starts low, so with the default lastTime of 0 the first filter()
        // call could fall within 1000 ms and be dropped. -10000 keeps it out of that window.
        ReflectionHelpers.setStaticField(Utils.class, "lastTime", -10000L);
        // This static is shared with app code and may be changed by a test. Resetting it keeps
        // tests independent of their run order.
        Constants.QRCODE_TYPE = 1;
    }

    @After
    public void close() {
        // Skips tests that never started the activity or already destroyed it themselves through
        // close().
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected void start() {
        controller = Robolectric.buildActivity(MainActivityFixup.class).setup();
        activity = controller.get();
        // Lets delayed startup tasks queued on the main looper run through 3000 ms of simulated
        // time.
        idle(3000);
    }

    /** 主线程运行 millis 毫秒，每个任务过去1毫秒（下拉刷新的回弹会不断重新提交自己） */
    protected static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // Capped at 20000 tasks so that a task which keeps reposting itself cannot loop forever.
        for (int i = 0; i < 20000; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            // Stops when nothing is ready to run now and the next task is either absent, reported
            // as zero, or due after the deadline.
            if (looper.isIdle() && (next.isZero() || next.toMillis() > end)) {
                break;
            }
            looper.runOneTask();
            // Each task moves the clock forward 1 ms, so self-reposting delayed tasks eventually
            // reach their due time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        // Even when the loop ends early, the clock is moved to the deadline, so callers always see
        // exactly millis elapse.
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, sleeping 20 ms of real time and running 10 ms of looper time each
        // round, which is about 5 s of real time. The real sleeps let background threads such as
        // those of Utils.load finish.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected WebFragmentFixup page() {
        return (WebFragmentFixup) activity.getCurrentFragment();
    }

    protected WebView web() {
        return (WebView) page().getBrowser().getView();
    }

    protected ShadowWebView shadowWeb() {
        return shadowOf(web());
    }

    protected void finishPage() {
        // Fires the page-finished callback by hand, because the shadow WebView does not load pages
        // itself.
        shadowWeb().getWebViewClient().onPageFinished(web(), HOME);
        idle(10);
    }

    protected String lastUrl() {
        return shadowWeb().getLastLoadedUrl();
    }

    protected Browser.JsBridge bridge() {
        // The object registered on the WebView under the JavaScript name app.
        return (Browser.JsBridge) shadowWeb().getJavascriptInterface("app");
    }

    protected <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    protected <T extends View> T pageView(int id) {
        return page().getView().findViewById(id);
    }

    /** 退出应用（System.exit）时抛出 SecurityException */
    protected static void expectExit(Runnable action) {
        // A SecurityManager whose checkExit throws turns System.exit into an exception the test
        // can catch. checkPermission is overridden as empty so that installing the manager blocks
        // nothing else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("应用没有退出");
        } catch (SecurityException e) {
            // Only an exit with status 0 passes.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so the manager never stays installed for later tests.
            System.setSecurityManager(null);
        }
    }

    /** 正在显示的提示框（CustomDialog）的文字 */
    protected static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it is hidden, and also when the dialog has no tvMsg
        // view, as with a ProgressDialog.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvMsg);
        return text == null ? null : text.getText().toString();
    }

    protected ShadowActivity.IntentForResult startedFor(int requestCode) {
        ShadowActivity.IntentForResult started;
        // Drains started-for-result intents until one has the wanted code. Earlier intents are
        // consumed and lost to later calls.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != requestCode);
        assertNotNull(started);
        return started;
    }

    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot and time make a tap. idle(500) then lets click
        // handlers and animations run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
    }
}
