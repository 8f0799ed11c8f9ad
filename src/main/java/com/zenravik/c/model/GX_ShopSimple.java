/*
 * Reduced shop record nested in GX_Order and GX_OrderDetail, with a contact person and phone.
 */
package com.zenravik.c.model;

public class GX_ShopSimple {

	public int ShopId;
	public String Name;
	public String Logo;
	public String Address;
	public String  ContactPerson;
	public String Phone;
}
