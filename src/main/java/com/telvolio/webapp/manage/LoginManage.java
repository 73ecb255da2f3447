/*
 * Holds one static SsoHandler so the login code and the activity result forwarding share the same
 * handler.
 */
package com.telvolio.webapp.manage;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class LoginManage {

    /* 新浪登录，授权结果由 MainActivityFixup.onActivityResult 转交 */
    public static SsoHandler mSsoHandler;
}
