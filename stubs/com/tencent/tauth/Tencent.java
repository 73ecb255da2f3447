/* Stand-in for the QQ open SDK (a sign-in and share service, not served here and not rebuilt): the members this app calls. */
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {

    /** No QQ client can be had here, so no result belongs to QQ: false, the listener is not called. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
