/*
 * User identity holding a phone number and a token string.
 */
package com.zenravik.c.model;

public class GX_User {

	public String Phone;
	public String Token;
}
