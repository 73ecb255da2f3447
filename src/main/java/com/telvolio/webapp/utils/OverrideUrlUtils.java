/*
 * Static actions behind URL commands: open the QR scanner, clear the browser cache with a toast,
 * and share through ShareManage. The scan and share paths cast the Context to Activity, so they
 * need a real Activity.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.ShareItem;

public class OverrideUrlUtils {

    /**
     * 有相机权限时打开扫码页（请求码1000，结果带回 callback 和 data），否则申请权限（110/1100）
     */
    public static void qrcoderWithCallback(Context context) {
        Activity activity = (Activity) context;
        // checkPermission returns false whenever it has to request the permission or show the
        // settings prompt. The scanner therefore opens only when the camera is already granted,
        // and the outcome of a request arrives separately under request code 110.
        if (Utils.checkPermission(activity, Manifest.permission.CAMERA, 110)) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra("callback", Constants.callbackQRCode);
            // Request code 1000 is how the result of the scanner is recognised when it returns.
            activity.startActivityForResult(intent, 1000);
        }
    }

    public static void cleanCache(Context context, Browser browser) {
        browser.clearCache(true);
        Utils.showToast(context, "缓存已清除");
    }

    public static void share(Context context, ShareItem shareItem, int platform) {
        // A Context that is not an Activity throws ClassCastException here.
        ShareManage.share((Activity) context, shareItem, platform);
    }
}
