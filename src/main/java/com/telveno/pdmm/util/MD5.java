/*
 * Hashes UTF-8 text with MD5, renders the 16-byte digest as 32 lowercase hex characters, and keeps
 * the middle 16.
 */
package com.telveno.pdmm.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 16位MD5：32位小写十六进制摘要的第8到24位
	 * @param str 原文（UTF-8）
	 * @return 16个小写十六进制字符
	 */
	public static String md5for16(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff maps a negative byte such as -1 to 255, printed as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().substring(8, 24);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
