/*
 * Order summary record: Status as text with a tip, flags for comment, cancel and send, pay state,
 * times, amount and the shop in simple form.
 */
package com.zenravik.c.model;

public class GX_Order {

	public long OrderId;
	public String OrderCode;
	public String Status;
	public String StatusTip;
	public boolean CanComment;
	public boolean CanCancle;
	public boolean CanSend;
	public boolean IsPay;
	public String GetTime;
	public String SendTime;
	public String ConfirmTime;
	public double Amount;
	public GX_ShopSimple Shop;
}
