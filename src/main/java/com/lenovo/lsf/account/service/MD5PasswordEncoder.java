/*
 * Turns text into the hex MD5 digest of its UTF-8 bytes through one shared instance that keeps no
 * state.
 */
package com.lenovo.lsf.account.service;

import java.security.MessageDigest;

public class MD5PasswordEncoder {
	private static final MD5PasswordEncoder INSTANCE = new MD5PasswordEncoder();

	private MD5PasswordEncoder() {
	}

	public static MD5PasswordEncoder instance() {
		return INSTANCE;
	}

	/**
	 * The lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public String encode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives 0 to 255, so every byte prints as two digits; byte -1
				// prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null text throws inside the try and so returns null, as does any digest failure.
			return null;
		}
	}
}
