/* Stand-in for the Sina Weibo SDK (a sign-in and share service, not served here and not rebuilt): the members this app calls. */
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/** Weibo sign-in: with no Weibo client here, no authorisation is ever under way, so a result is ignored. */
public class SsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
