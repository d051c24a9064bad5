/*
 * Checks with JUnit 4 assertions which strings StringUtils.isMobile and StringUtils.isNumeric
 * accept and which they reject.
 */
package com.synetec.demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.demo.utils.StringUtils;

import org.junit.Test;

/** The number rules that login, register, the address-book upload and the gift search rest on. */
public class StringUtilsTest {

	@Test
	public void mobileIsElevenDigitsFromThirteenToNineteen() {
		assertTrue(StringUtils.isMobile("13800000001"));
		assertTrue(StringUtils.isMobile("19912345678"));
		// A second digit of 2 fails, while 3 and 9 above pass.
		assertFalse(StringUtils.isMobile("12800000001"));
		// Ten and twelve digits both fail, so the length must be exactly eleven.
		assertFalse(StringUtils.isMobile("1380000000"));
		assertFalse(StringUtils.isMobile("138000000012"));
		assertFalse(StringUtils.isMobile("1380000000a"));
		// A +86 prefix is not accepted as given.
		assertFalse(StringUtils.isMobile("+8613800000001"));
	}

	@Test
	public void numericIsDigitsOnly() {
		assertTrue(StringUtils.isNumeric("2"));
		assertTrue(StringUtils.isNumeric("10"));
		// Empty input fails, as do a sign and non-ASCII characters below.
		assertFalse(StringUtils.isNumeric(""));
		assertFalse(StringUtils.isNumeric("生日2"));
		assertFalse(StringUtils.isNumeric("-2"));
	}
}
