/*
 * Full order record that adds user contact, a time for each stage, the unpaid amount and a remark
 * to the summary fields; here Status is an int, while GX_Order holds it as a String. It nests the
 * simple shop and the comment, and lists the order's items as GX_OrderTarriff entries.
 */
package com.zenravik.c.model;

import java.util.List;

public class GX_OrderDetail {

	public long OrderId;
	public String OrderCode;
	public int Status;
	public String StatusTip;
	public boolean CanComment;
	public boolean CanCancle;
	public boolean CanSend;
	public boolean IsPay;
	public int Number;
	public double Amount;
	public String UserPhone;
	public String UserCommunity;
	public String UserRoomNo;
	public String GetTime;
	public String SendTime;
	public String ReceiveTime;
	public String WashingTime;
	public String CancleTime;
	public String WashedTime;
	public String FinishTime;
	public String ConfirmTime;
	public String UpdateTime;
	public double NoPayAmount;
	public String PayTip;
	public String Remark;
	public GX_ShopSimple Shop;
	public GX_CommentSimple Comment;
	public List<GX_OrderTarriff> TariffList;
}
