/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes.
 */
package com.galdarel.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	// 32位小写十六进制MD5
	public static String getPassword32(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking gives 0 to 255, so each of the 16 digest bytes prints as exactly two
				// digits, 32 characters in all; byte -1 prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
