/*
 * Static checks for form input: each returns false for null, and otherwise either matches the
 * whole string against a fixed regular expression or tests its length against an inclusive range.
 */
package com.telveno.pdmm.util;

import java.util.regex.Pattern;

/**
 * 表单校验辅助类
 */
public class ValidateUtils {

	/**
	 * 是否为大陆手机号：1开头，第二位3-9，共11位数字
	 */
	public static boolean isMobile(String str) {
		// Pattern.matches must match the whole string, so 13812345678 passes and 12812345678 fails
		// on its second digit.
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
	}

	/**
	 * 长度是否在min到max之间（含两端）
	 */
	public static boolean isBetweenMinAndMax(String str, int min, int max) {
		return str != null && str.length() >= min && str.length() <= max;
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNumOnly(String str) {
		return str != null && Pattern.matches("^[0-9]+$", str);
	}

	/**
	 * 是否全为字母
	 */
	public static boolean isAzOnly(String str) {
		return str != null && Pattern.matches("^[A-Za-z]+$", str);
	}

	/**
	 * 是否只含字母和数字
	 */
	public static boolean isAzazNum(String str) {
		return str != null && Pattern.matches("^[A-Za-z0-9]+$", str);
	}
}
