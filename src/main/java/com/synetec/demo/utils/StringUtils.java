/*
 * Regex checks on input. String.matches needs the whole string to match, so "13800000001x" fails
 * isMobile. A null argument throws.
 */
package com.synetec.demo.utils;

/**
 * 字符串校验。
 */
public class StringUtils {

	/**
	 * 是否为大陆手机号：1[3-9] 开头的 11 位数字。
	 */
	public static boolean isMobile(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 是否全为数字（空串不算）。
	 */
	public static boolean isNumeric(String str) {
		return str.matches("\\d+");
	}
}
