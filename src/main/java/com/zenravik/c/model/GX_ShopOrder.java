/*
 * Order form data for one shop: server flag, the user's address, and lists of communities and
 * order times.
 */
package com.zenravik.c.model;

import java.util.List;

public class GX_ShopOrder {

	public int ShopId;
	public boolean IsServer;
	public GX_UserAddress Address;
	public List<GX_Community> Communitys;
	public List<GX_ShopOrderTime> OrderTimes;
}
