/*
 * Encrypts request parameters. The ASCII key bytes become an AES key, the UTF-8 plaintext is
 * encrypted in one doFinal call, and the ciphertext is returned as single-line Base64.
 */
package com.telveno.pdmm.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口请求参数加密
 * @description AES/ECB/PKCS5Padding，明文UTF-8，密钥为16个ASCII字符，结果Base64（不换行）
 */
public class AESHelper {

	/**
	 * 加密
	 * @param data 明文
	 * @param key 16位密钥
	 * @return Base64密文
	 */
	public static String encrypt(String data, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("US-ASCII"), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// PKCS5 padding rounds up to 16-byte blocks, so 20 plaintext bytes give 32 cipher
			// bytes, which encode to 44 Base64 characters.
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
