/*
 * Builds the request signature in one static call; no cipher or key is kept between calls.
 */
package com.belvenor.jqgamesdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signature: the data DES-encrypted with the 8-character key, in Base64.
 */
public class SignatureEncoder {

    /**
     * The key's UTF-8 bytes must be at least 8 long, or init throws InvalidKeyException. PKCS5
     * padding rounds the data up to the next multiple of 8 bytes, so 10 bytes of data encrypt to
     * 16, which NO_WRAP Base64 writes as 24 characters on one line.
     */
    public static String encode(String data, String key) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
