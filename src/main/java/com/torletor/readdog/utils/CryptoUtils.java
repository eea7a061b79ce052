/*
 * Encrypts and decrypts strings with AES under one fixed key and carries the ciphertext as Base64
 * without line breaks. encrypt turns any failure into IllegalStateException, while decrypt answers
 * null for bad Base64, a wrong key or bad padding.
 */
package com.torletor.readdog.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的用户信息加密: AES + Base64
 */
public class CryptoUtils {
    /**
     * getBytes() here uses the platform default charset.
     */
    private static final byte[] KEY = "readdog.user.key".getBytes();

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 无法解密时返回 null
     */
    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into null.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
