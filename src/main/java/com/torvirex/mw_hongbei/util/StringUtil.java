/*
 * String helpers: an email format check and an MD5 hex digest.
 */
package com.torvirex.mw_hongbei.util;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 32位小写的MD5, 失败时返回null
	 */
	public static String getMD5String(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps bytes above 127 positive, and %02x pads to two digits,
				// so the byte 0x0a prints as 0a and the 16-byte digest always gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
