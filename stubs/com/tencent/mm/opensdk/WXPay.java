/* Stand-in for WeChat pay (a billing service, not rebuilt here): it never takes money. Like WeChat, it answers the app's pay entry activity (<package>.wxapi.WXPayEntryActivity); its answer is always "not paid" (-2, cancelled). */
package com.tencent.mm.opensdk;

import android.content.Context;
import android.content.Intent;

public class WXPay {

    public static final String EXTRA_ERR_CODE = "wx_err_code";
    /** Not paid: cancelled. */
    public static final int ANSWER = -2;

    public static void pay(Context context, String order) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_ERR_CODE, ANSWER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
