/*
 * Hex digests of text encoded as UTF-8: MD5 through md5, SHA-256 through encrypt.
 */
package com.belvenor.jqgamesdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String md5(String text) {
        return digest("MD5", text);
    }

    // 密码只以这一种摘要发送和保存
    public static String encrypt(String password) {
        return digest("SHA-256", password);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x prints each byte as two lowercase hex digits, a negative byte taken
                // unsigned: -1 gives "ff" and 10 gives "0a". MD5 therefore yields 32 characters
                // and SHA-256 yields 64.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
