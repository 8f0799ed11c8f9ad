/*
 * Shop record with distance, score, status, service times as an integer list plus a tip text,
 * images, comment count, coordinates, discount and a server flag.
 */
package com.zenravik.c.model;

import java.util.List;

public class GX_Shop {

	public int ShopId;
	public String Name;
	public String Logo;
	public String Address;
	public double Distance;
	public double MinNumber;
	public double Score;
	public String Status;
	public String Phone;
	public List<Integer> ServiceTimes;
	public String ServiceTimesTip;
	public List<String> Images;
	public int CommentCount;
	public double Longitude;
	public double Latitude;
	public double Discount;
	public boolean IsServer;
}
