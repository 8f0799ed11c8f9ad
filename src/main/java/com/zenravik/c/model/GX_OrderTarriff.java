/*
 * One item line of an order, tied to it by OrderId, with name, price, count, service kinds and
 * their price, sent and washed flags, and notes.
 */
package com.zenravik.c.model;

public class GX_OrderTarriff {

	public String OrderTariffId;
	public long OrderId;
	public String Name;
	public double Price;
	public int Number;
	public String ServiceKinds;
	public double ServiceKindsPrice;
	public boolean IsSended;
	public boolean IsWashed;
	public String Flaws;
	public String Accessorys;
	public String Color;
	public String Remark;
}
