package com.telvolio.webapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.telvolio.kfajigq.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.presenter.PageDataPresenter;
import com.telvolio.webapp.views.MainView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动时的服务，升级和初始化数据用 stubs/server 的本机服务器
 */
public class StartupTest extends AppTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1", "--directory", "stubs/server").start();
        // Polls up to 100 times, 100 ms apart, about 10 seconds; a connect means the server
        // listens, and if it never does the loop simply ends.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Greenrobot EventBus delivers to public onEvent methods by parameter type, so taking Object
     * records every event posted on the default bus, in order.
     */
    public static class Events {
        final List<Object> received = new ArrayList<>();

        public void onEvent(Object event) {
            received.add(event);
        }
    }

    @Test
    public void splashShowsThenPostsCheckUpdateAndSplashOk() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        controller = Robolectric.buildActivity(MainActivityFixup.class).setup();
        activity = controller.get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        idle(2100);
        EventBus.getDefault().unregister(events);
        assertFalse(splash.isShowing());
        // CheckUpdate is expected first and "splashOk1" second, with the splash dismissed after
        // 2100 ms of idle.
        assertEquals("splashOk1", events.received.get(1));
        assertEquals("CheckUpdate", events.received.get(0).getClass().getSimpleName());
    }

    @Test
    public void newVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Granting storage before start means no permission request comes before the update check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        finishPage();
        waitUntil(() -> message() != null);
        assertEquals("发现新版本\n修复已知问题", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must hold exactly the bytes of stubs/server/app.apk, so the whole
        // download was written.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/app.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void storageIsAskedForThenLeadsToSettingsAndTheSameVersionShowsNothing() throws Exception {
        start();
        finishPage();
        // Without storage permission the first start requests it with code 120.
        assertEquals(120, shadowOf(activity).getLastRequestedPermission().requestCode);
        close();
        start();
        finishPage();
        // The next start shows an alert asking to enable storage, whose positive button opens
        // settings for result 1200.
        assertEquals("需要您开启存储权限!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // versionCode 2 is set before returning from settings, so the recheck finds no newer
        // version to offer.
        info.versionCode = 2;
        shadowOf(activity).receiveResult(startedFor(1200).intent, 0, null);
        // The sleep lets the background check finish before idling runs what it posted to the main
        // looper.
        Thread.sleep(500);
        idle(10);
        assertEquals(null, message());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void unreachableServerShowsNothingAndInitDataFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        finishPage();
        final List<String> errors = new ArrayList<>();
        new PageDataPresenter(new MainView() {
            public void initMainDatas(InitDataMode response) {
            }

            public void error(String msg, Object tag) {
                errors.add(msg);
            }

            public void controlBottomTabLayout(String flag) {
            }
        }).initPageData(activity);
        waitUntil(() -> !errors.isEmpty());
        assertEquals(null, message());
    }

    @Test
    public void startSetsUpPushLoadsInitDataAndLogsTheSignatureDigest() throws Exception {
        byte[] certificate = {1, 2, 3, 4};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature(certificate)};
        start();
        assertFalse(JPushInterface.isPushStopped(activity));
        // MD5 of the certificate as a positive BigInteger, formatted %032x so leading zero bytes
        // still give 32 hex digits.
        String digest = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(certificate)));
        // The init data response is logged under tag webapp as code 0, msg ok once the request
        // completes.
        waitUntil(() -> ShadowLog.getLogsForTag("webapp").stream().anyMatch(log -> log.msg.equals("InitDataMode{code=0, msg='ok'}")));
        assertTrue(ShadowLog.getLogsForTag("webapp").stream().anyMatch(log -> log.msg.equals(digest)));
    }
}
