/*
 * One entry of GX_ShopOrder.OrderTimes, holding date, tip and date-time, all as strings.
 */
package com.zenravik.c.model;

public class GX_ShopOrderTime {

	public String Date;
	public String Tip;
	public String DateTime;
}
