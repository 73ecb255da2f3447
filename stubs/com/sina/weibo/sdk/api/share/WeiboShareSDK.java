/* Stand-in for the Sina Weibo SDK (a sign-in and share service, not served here and not rebuilt): the members this app calls. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** No Weibo client can be had here: a share is answered at once, back to the sharing activity, as failed (2). */
public class WeiboShareSDK {

    public static final String EXTRA_ERR_CODE = "weibo_err_code";

    public static IWeiboShareAPI createWeiboAPI(Context context) {
        return new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(Activity activity, String text, String imagePath) {
                Intent answer = new Intent(activity, activity.getClass());
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                answer.putExtra(EXTRA_ERR_CODE, 2);
                activity.startActivity(answer);
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
                response.onResponse(baseResponse);
                return true;
            }
        };
    }
}
