/*
 * Hashes the first signing certificate of a package with MD5 and renders the 16-byte digest as 32
 * uppercase hex characters.
 */
package com.telvolio.webapp.utils;

import android.content.pm.PackageInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationGenerateUtils {

    /**
     * 应用第一个签名的 MD5 摘要（十六进制），没有签名时为空
     */
    public static String getSignatureDigest(PackageInfo packageInfo) {
        if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
            return "";
        }
        try {
            // Only signatures[0] is used, so any further certificates do not affect the result.
            byte[] digest = MessageDigest.getInstance("MD5").digest(packageInfo.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X pads each byte to two digits, so 0x0A gives "0A". A negative byte such as
                // -1 prints as "FF" because the formatter treats byte arguments as unsigned.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns the same empty string as the no-signature case, so callers cannot tell the
            // two apart.
            return "";
        }
    }
}
