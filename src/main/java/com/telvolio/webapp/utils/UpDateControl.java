/*
 * Loads a version JSON from the update_url resource. When its versionCode exceeds the installed
 * one, it asks the user with a dialog. On confirmation it downloads the given URL into the
 * external cache as update.apk and opens it with the package-installer intent. Both downloads go
 * through Utils.load, whose callbacks run on the main thread. Each callback checks destroyed
 * first, so nothing happens after destory(), which also dismisses a dialog that is still open.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvolio.kfajigq.R;
import com.telvolio.webapp.dialog.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 版本升级：读取服务器版本，有新版本时提示，确定后下载安装包并打开安装
 */
public class UpDateControl {

    private final Context context;
    /**
     * Kept in a field so that both the confirm handler and destory() can dismiss it.
     */
    private CustomDialog dialog;
    /**
     * Set only by destory() and never cleared, so after that call an instance does nothing more.
     */
    private boolean destroyed;

    public UpDateControl(Context context) {
        this.context = context;
    }

    public void checkUpDate1() {
        Utils.load(context.getString(R.string.update_url), new Utils.LoadCallback() {
            @Override
            public void onLoaded(byte[] data) {
                // A failed fetch gives null and is dropped without any dialog or toast.
                if (data == null || destroyed) {
                    return;
                }
                try {
                    // Expects an object with versionCode, content and url keys. A missing key
                    // makes get return null, and the chained call then throws
                    // NullPointerException. That exception is caught below as a RuntimeException,
                    // together with malformed JSON.
                    JsonObject version = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                    int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // For example, a server value of 5 against an installed 4 prompts the user,
                    // while 4 or lower does nothing.
                    if (version.get("versionCode").getAsInt() > current) {
                        showDialog(version.get("content").getAsString(), version.get("url").getAsString());
                    }
                } catch (RuntimeException | PackageManager.NameNotFoundException e) {
                    L.e("checkUpDate1: " + e);
                }
            }
        });
    }

    private void showDialog(String content, final String url) {
        dialog = new CustomDialog(context, "发现新版本\n" + content, "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then starts the download, so the dialog does not stay on screen
                // while the file is fetched.
                dialog.dismiss();
                Utils.showToast(context, "正在下载新版本");
                download(url);
            }
        });
        dialog.show();
    }

    private void download(String url) {
        Utils.load(url, new Utils.LoadCallback() {
            @Override
            public void onLoaded(byte[] data) {
                if (destroyed) {
                    return;
                }
                // The same file name is reused, so each download overwrites the previous one.
                File apk = new File(context.getExternalCacheDir(), "update.apk");
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    // The stream is already open here, so a null body leaves an empty file.
                    // Throwing IOException lets this case share the download-failed toast with
                    // write errors, and try-with-resources still closes the stream.
                    if (data == null) {
                        throw new IOException(url);
                    }
                    out.write(data);
                } catch (IOException e) {
                    Utils.showToast(context, "下载失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK is required because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public void destory() {
        // The flag is set before the dismiss so that any load callback already queued on the main
        // thread returns early.
        destroyed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
