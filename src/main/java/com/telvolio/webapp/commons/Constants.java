/*
 * Static state shared between the page's qrcode bridge call, which writes all three fields before
 * scanning, and the code that handles the scan result.
 */
package com.telvolio.webapp.commons;

public class Constants {

    /* 扫码来源：1 为功能按钮扫一扫，其它为网页调用 */
    public static int QRCODE_TYPE = 1;
    /* 网页扫码结果：0 回调给网页，其它由应用打开链接或弹框显示 */
    public static String controlQRCodeResult = "0";
    /* 网页扫码的js回调方法名 */
    public static String callbackQRCode;
}
