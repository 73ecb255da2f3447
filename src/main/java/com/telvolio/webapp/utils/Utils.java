/*
 * Mixed static helpers for the web app: assets, unit conversion, network state, device and package
 * queries, screenshots, a click filter, permissions and URL loading. The parts that work with
 * other code are load, checkPermission and filter. load fetches a URL on a new thread and hands
 * the bytes, or null, back on the main thread. checkPermission records in SPUtils that a
 * permission was already requested. filter keeps its static lastTime shared by every caller.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvolio.webapp.browser.Browser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Utils {

    /**
     * Uptime of the last filter() call, shared by all callers. It starts at 0, so a first call
     * within one second of boot would count as a repeat.
     */
    private static long lastTime;

    /**
     * 透明度为 0-254 的数字时导航栏、底部菜单半透明，使用全屏布局
     */
    public static boolean isAlpha(String alpha) {
        // For example, "128" gives true, while "255" or "" gives false. "-5" fails isDigitsOnly. A
        // digit string longer than int range passes isDigitsOnly but makes parseInt throw
        // NumberFormatException.
        return !TextUtils.isEmpty(alpha) && TextUtils.isDigitsOnly(alpha) && Integer.parseInt(alpha) < 255;
    }

    public static String readJsonFileFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // The whole asset is read at once and decoded as UTF-8. Any IOException, including a
            // missing file, yields an empty string.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return 0 无网络，1 有网络
     */
    public static int isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns an int, not a boolean. A network that exists but is not connected counts as 0.
        return info != null && info.isConnected() ? 1 : 0;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getIMEI(Context context) {
        try {
            // Without the phone-state permission, getDeviceId throws SecurityException, which is
            // turned into an empty string.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static List<ResolveInfo> allBrowser(Context context) {
        // Matches activities that accept a VIEW intent for a bare http URL, which covers installed
        // browsers.
        return context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
    }

    public static boolean isAvilible(Context context, String packageName) {
        try {
            // This only tests existence: the returned info is discarded, and NameNotFoundException
            // means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String saveCurrentImage(Browser browser, Context context) {
        // Both sizes are clamped to at least 1 because createBitmap rejects zero, which is what a
        // browser that is not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(browser.getWidth(), 1), Math.max(browser.getHeight(), 1), Bitmap.Config.ARGB_8888);
        browser.draw(new Canvas(bitmap));
        // Uses a fixed name in the internal cache, so each screenshot replaces the last one.
        // Returns null if writing fails.
        File file = new File(context.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 1秒内重复触发时返回true，过滤重复点击
     */
    public static boolean filter() {
        long now = SystemClock.uptimeMillis();
        // For example, calls at 5000 and 5600 make the second a repeat, while a call at 6700 is
        // 1100 ms later and passes. Every call moves lastTime, repeat or not, so taps every 900 ms
        // keep being filtered.
        boolean repeat = now - lastTime < 1000;
        lastTime = now;
        return repeat;
    }

    /**
     * 已有权限返回true；否则申请权限，曾被拒绝且不再询问时引导到设置页（返回时请求码为 requestCode * 10）
     */
    public static boolean checkPermission(final Activity activity, String permission, final int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A stored flag means the permission was requested before. Combined with no rationale to
        // show, that marks a permission the user has blocked from being asked again, where
        // requestPermissions would return at once. The user is sent to the app settings page
        // instead. The cast holds because put stores strings.
        if (!TextUtils.isEmpty((String) SPUtils.get(activity, permission, ""))
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage("需要您开启权限!")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            // The request code is multiplied by ten, so 110 becomes 1100. That
                            // lets the return from the settings page be told apart from the
                            // permission-dialog result.
                            activity.startActivityForResult(intent, requestCode * 10);
                        }
                    }).create().show();
        } else {
            // The request is recorded before it is made, so a later permanent denial can be
            // recognised.
            SPUtils.put(activity, permission, "1");
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        // Returns false both when the settings prompt is shown and when the system request is
        // made. The caller has to act on the later result.
        return false;
    }

    public interface LoadCallback {
        /**
         * 在主线程回调，失败时 data 为 null
         */
        void onLoaded(byte[] data);
    }

    /**
     * Each call starts a new, unpooled thread, and the whole body is buffered in memory.
     */
    public static void load(final String url, final LoadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                byte[] data = null;
                // Any IOException is logged and leaves data null; other exceptions are not caught.
                try (InputStream in = new URL(url).openStream()) {
                    data = in.readAllBytes();
                } catch (IOException e) {
                    L.e("load " + url + " : " + e);
                }
                // This copy is effectively final, so the anonymous Runnable can capture it.
                final byte[] result = data;
                // Posting to the main looper is what runs the callback on the UI thread, so
                // callbacks may touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result);
                    }
                });
            }
        }.start();
    }
}
