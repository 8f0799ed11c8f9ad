/*
 * User address record with id, name, phone, community and room number.
 */
package com.zenravik.c.model;

public class GX_UserAddress {

	public String UserAddressId;
	public String UserName;
	public String UserPhone;
	public String UserCommunity;
	public String UserRoomNo;
}
