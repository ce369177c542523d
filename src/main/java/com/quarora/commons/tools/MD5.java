/*
 * Static helper that hashes a string with MD5 and writes the 16 digest bytes out as hex text.
 */
package com.quarora.commons.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5 of the UTF-8 bytes of text as 32 lowercase hex characters.
	 */
	public static String getMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The high nibble comes first, so byte 0x3A gives '3' then 'a'; the mask drops
				// sign extension, so a negative byte such as 0xF0 still gives 'f' then '0'.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked ones. A null text fails earlier, at
			// getBytes.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
