package com.zenravik.c.utility;

public class StringUtility {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * A mainland mobile number: 11 digits starting 13 to 19.
	 */
	public static boolean isMobileNO(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}
}
