/*
 * Shares a ShareItem as one text block: title, content and URL on separate lines. Platform 0 lets
 * the user pick, 1 sends to Weibo through the static API, and any other value opens the system
 * share chooser.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.telvolio.webapp.modes.ShareItem;

/**
 * 分享：0 弹出平台选择，1 新浪微博，2 系统分享
 */
public class ShareManage {

    /* 微博分享结果经 MainActivityFixup.onNewIntent 交给它处理 */
    public static IWeiboShareAPI mIWeiboShareAPI;

    public static void share(final Activity activity, final ShareItem item, int platform) {
        // Title "A", content "B" and url "u" give "A\nB\nu"; a null field appears as "null"
        // through string concatenation.
        String text = item.title + "\n" + item.content + "\n" + item.url;
        switch (platform) {
            case 0:
                new AlertDialog.Builder(activity)
                        .setTitle("分享到")
                        .setItems(new String[]{"新浪微博", "更多"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 maps to platform 1 (Weibo) and item 1 to platform 2
                                // (system share), so the recursive call never reaches case 0
                                // again.
                                share(activity, item, which + 1);
                            }
                        }).show();
                break;
            case 1:
                // A new API is created for each share and replaces the static one, so the field
                // always holds the latest for result handling.
                mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity);
                mIWeiboShareAPI.sendRequest(activity, text, item.image);
                break;
            // Any platform value other than 0 and 1 ends here.
            default:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }
}
