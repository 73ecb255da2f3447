/* Stand-in for the Sina Weibo SDK (a sign-in and share service, not served here and not rebuilt): the members this app calls. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
