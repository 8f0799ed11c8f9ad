/*
 * Shop record that adds description, remark and tariff image to the GX_Shop fields but lacks
 * distance and status; its service times are named ServiceTime and ServiceTimeTip, not the plural
 * forms.
 */
package com.zenravik.c.model;

import java.util.List;

public class GX_ShopDetail {

	public int ShopId;
	public String Name;
	public String Logo;
	public String Address;
	public double MinNumber;
	public double Score;
	public String Phone;
	public String Description;
	public String Remark;
	public List<Integer> ServiceTime;
	public String ServiceTimeTip;
	public List<String> Images;
	public String TariffImage;
	public int CommentCount;
	public double Longitude;
	public double Latitude;
	public double Discount;
	public boolean IsServer;
}
