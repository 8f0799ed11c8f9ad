/*
 * String constants for the WX app id, key, secret and partner id; as compile-time constants they
 * are inlined into callers.
 */
package com.zenravik.c.utility;

public class ConstantWX {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String APP_KEY = "YOUR_WX_APP_KEY";
	public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
}
