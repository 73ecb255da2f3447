/*
 * Drives the page-facing bridge of the running main activity under Robolectric and checks what
 * each call leaves behind: orientation, bar and menu visibility, started intents, dialogs, toasts
 * and the javascript: URL last loaded. Each test calls start(), invokes a bridge method or web
 * chrome callback, then plays the system's part by granting permissions, returning activity
 * results or feeding camera frames and locations. Page callbacks are compared as whole
 * javascript:name('value') strings, so escaping is under test too.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kfajigq.R;
import com.telvolio.kfajigq.wxapi.WXPayEntryActivity;
import com.telvolio.webapp.commons.Constants;

import org.junit.Test;

import de.greenrobot.event.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PageBridgeTest extends AppTest {

    /**
     * Encodes text as a 300 by 300 QR matrix where get(x, y) is true for a dark module; both image
     * tests paint it at exactly that size.
     */
    private static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    /**
     * Grants first so later permission checks pass, then delivers the grant callback as the system
     * would, and idles so work resumed by it runs.
     */
    private void grant(String permission, int requestCode) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(10);
    }

    @Test
    public void orientationIsAppliedAndKeptForTheNextStart() {
        start();
        // "2" is expected to select landscape; restarting checks that the choice is kept, not only
        // applied to the current activity.
        bridge().onCreenOrientation("2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        close();
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void pageShowsHidesAndTogglesTheBarsAndTheLeftMenu() {
        start();
        // As asserted, "0" hides the navigation bar and an empty flag shows it, while an empty
        // flag hides the bottom tabs.
        bridge().controlNavigatorLayout("0");
        idle(10);
        assertEquals(View.GONE, pageView(R.id.navLayout).getVisibility());
        bridge().controlNavigatorLayout("");
        idle(10);
        assertEquals(View.VISIBLE, pageView(R.id.navLayout).getVisibility());
        bridge().controlBottomTabLayout("");
        idle(10);
        assertEquals(View.GONE, find(android.R.id.tabhost).getVisibility());
        // The left menu opens on "1" and closes on "0", ending INVISIBLE rather than GONE; the
        // longer idle lets it reach that state.
        bridge().controlLeftMenuLayout("1");
        idle(500);
        assertEquals(View.VISIBLE, find(R.id.left_menu_content).getVisibility());
        bridge().controlLeftMenuLayout("0");
        idle(500);
        assertEquals(View.INVISIBLE, find(R.id.left_menu_content).getVisibility());
    }

    @Test
    public void otherBrowserListsTheInstalledBrowsersAndOpensThePage() {
        start();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // One browser registered for a plain http view intent gives the chooser a single entry, so
        // item 0 is that browser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        // An empty argument lists browsers, and the page opened from the choice is HOME.
        bridge().onAwakeOtherBrowser("");
        idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(HOME, open.getDataString());
        assertEquals("org.example.browser.Main", open.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void appointedBrowserOpensTheAskedPageOrIsToldMissing() {
        start();
        bridge().onAwakeOtherBrowser(HOME);
        idle(100);
        assertEquals("您没有安装UC浏览器", ShadowToast.getTextOfLatestToast());
        ComponentName uc = new ComponentName("com.UCMobile", "com.UCMobile.Main");
        // Registering the activity with a MAIN/LAUNCHER filter lets a launch intent for that
        // package resolve, so the next call opens the asked URL instead of showing the toast.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(uc);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(uc, launcher);
        bridge().onAwakeOtherBrowser(HOME + "other");
        idle(100);
        assertEquals(HOME + "other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void locationAsksThenLeadsToSettingsAndGivesThePageTheFix() {
        start();
        // While denied, the first call requests location permission with code 130.
        bridge().getLocation("onLocation");
        idle(10);
        assertEquals(130, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second call while still denied shows a dialog whose positive button starts settings
        // for result 1300.
        bridge().getLocation("onLocation");
        idle(10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        ShadowActivity.IntentForResult settings = startedFor(1300);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf((LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(10);
        // The fix reaches the named page function as a JSON string with quoted values, e.g.
        // "Latitude":"31.5".
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:onLocation('{") && lastUrl().contains("\"Latitude\":\"31.5\"")
                && lastUrl().contains("\"Longitude\":\"121.25\""));
    }

    @Test
    public void phoneStateGivesThePageTheImeiOnceGranted() {
        start();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        bridge().getPhoneState("onImei");
        idle(10);
        // The request code is read back, so this test holds whatever code the bridge uses.
        grant(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("javascript:onImei('860000000000001')", lastUrl());
    }

    @Test
    public void pageScanDecodesCameraFramesAndCallsThePageBackEscaped() throws Exception {
        start();
        // Mode "0" asks for camera permission with code 110 and, once granted, starts the scanner
        // for result 1000.
        bridge().qrcode("onScan", "0");
        idle(10);
        grant(Manifest.permission.CAMERA, 110);
        ShadowActivity.IntentForResult scan = startedFor(1000);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // An NV21 preview frame takes 1.5 bytes per pixel, 640 * 480 * 3 / 2 = 460800, with the
        // 307200 luminance bytes first; all 255 is a blank white image that must not finish the
        // scanner.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());
        BitMatrix code = qr("it's\nok");
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The code goes into the luminance plane only, centred at rows 90 to 389 and
                // columns 170 to 469, since (480 - 300) / 2 = 90 and (640 - 300) / 2 = 170; dark
                // modules become 0.
                frame[(y + 90) * 640 + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle(10);
        // The quote and newline of "it's\nok" arrive as \' and \n, keeping the javascript: string
        // literal one unbroken argument.
        assertEquals("javascript:onScan('it\\'s\\nok')", lastUrl());
        assertEquals(1, Constants.QRCODE_TYPE);
    }

    @Test
    public void buttonScanOpensUrlsAndShowsOtherText() {
        start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Posting "qrzxing" on the default bus starts the same scanner for result 1000; camera was
        // granted beforehand, so no prompt comes first.
        EventBus.getDefault().post("qrzxing");
        ShadowActivity.IntentForResult scan = startedFor(1000);
        // The "data" extra decides the outcome: a URL is loaded into the page as is, any other
        // text is shown as a message.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "https://example.org/qr"));
        idle(10);
        assertEquals("https://example.org/qr", lastUrl());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "一段文字"));
        idle(10);
        assertEquals("一段文字", message());
    }

    @Test
    public void longPressOnAnImageOpensTheUrlOfItsQrCode() throws Exception {
        start();
        BitMatrix code = qr("https://example.org/long");
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The hit test reports an image at the PNG file's URI, the picture the long-press handling
        // decodes.
        shadowWeb().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, file.toURI().toString()));
        //网页内核识别出长按后调用 View 的长按处理
        Object access = ReflectionHelpers.callConstructor(Class.forName("android.webkit.WebView$PrivateAccess"), ReflectionHelpers.ClassParameter.from(WebView.class, web()));
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(access, "super_performLongClick"));
        // Polled rather than asserted at once, since the URL is loaded after the long-click call
        // has returned.
        waitUntil(() -> "https://example.org/long".equals(lastUrl()));
    }

    @Test
    public void payAnswersThePageOnceThatNothingWasPaid() {
        start();
        // Building the payment entry activity from the intent pay started delivers its answer;
        // with nothing paid the page gets '-2'.
        bridge().pay("{\"prepayid\":\"1\"}", "onPay");
        Intent answer = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        idle(10);
        assertEquals("javascript:onPay('-2')", lastUrl());
        // Loading HOME first means a second callback would replace it, so HOME staying last shows
        // the page is answered only once.
        page().getBrowser().loadUrl(HOME);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        idle(10);
        assertEquals(HOME, lastUrl());
    }

    @Test
    public void pushAliasIsAnsweredWithTheFailureCode() {
        start();
        bridge().setAlias("user1", "onAlias");
        idle(10);
        // The alias request is expected to end in a callback carrying 6002.
        assertEquals("javascript:onAlias('6002')", lastUrl());
    }

    @Test
    public void chosenFileGoesToThePageAndVideoGoesFullScreen() {
        start();
        final Uri[][] chosen = new Uri[1][];
        shadowWeb().getWebChromeClient().onShowFileChooser(web(), value -> chosen[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals("content://files/1", chosen[0][0].toString());

        View video = new View(activity);
        // The custom view becomes frameLayout's first child and the layout is shown; hiding it
        // sets the layout GONE again.
        shadowWeb().getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(View.VISIBLE, find(R.id.frameLayout).getVisibility());
        assertEquals(video, ((android.view.ViewGroup) find(R.id.frameLayout)).getChildAt(0));
        shadowWeb().getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, find(R.id.frameLayout).getVisibility());
    }
}
