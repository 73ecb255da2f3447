/*
 * Receives the payment result, rebroadcasts its error code as a string extra "code" on the local
 * PAY_ACTION broadcast, then finishes at once without showing any view.
 */
package com.telvolio.kfajigq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.WXPay;
import com.telvolio.webapp.activity.MainActivityFixup;

/**
 * 微信支付结果：把结果码交给 MainActivityFixup（PAY_ACTION）
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(MainActivityFixup.PAY_ACTION);
        // A missing error code extra is sent as "-1".
        intent.putExtra("code", String.valueOf(getIntent().getIntExtra(WXPay.EXTRA_ERR_CODE, -1)));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
