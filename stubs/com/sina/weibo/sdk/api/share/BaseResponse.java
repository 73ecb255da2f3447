/* Stand-in for the Sina Weibo SDK (a sign-in and share service, not served here and not rebuilt): the members this app calls. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /* 0 成功，1 取消，2 失败 */
    public int errCode;
}
