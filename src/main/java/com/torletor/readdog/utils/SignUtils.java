/*
 * Builds request signatures as the lowercase hex MD5 of text + salt, always 32 characters.
 */
package com.torletor.readdog.utils;

import java.security.MessageDigest;

/**
 * 请求签名: ByKey = sign(userId + SIGN_KEY, "")
 */
public class SignUtils {
    public static final String SIGN_KEY = "readdog2017";

    /**
     * text + salt 的 MD5, 小写十六进制
     */
    public static String sign(String text, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + salt).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value padded to two digits, so -1 becomes
                // "ff" and 5 becomes "05".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // UTF-8 and MD5 exist on every JVM, so the wrapped exception is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
