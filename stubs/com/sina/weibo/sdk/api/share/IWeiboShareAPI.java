/* Stand-in for the Sina Weibo SDK (a sign-in and share service, not served here and not rebuilt): the members this app calls. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean sendRequest(Activity activity, String text, String imagePath);

    /** Hands the answer that came back to the activity (onNewIntent) to the response; false when the intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
