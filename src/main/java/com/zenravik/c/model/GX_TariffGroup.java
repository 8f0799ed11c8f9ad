/*
 * Tariff group summary with name, icon, count and a price range with a tip text.
 */
package com.zenravik.c.model;

public class GX_TariffGroup {

	public String TariffGroupId;
	public String Name;
	public String Icon;
	public int Number;
	public double MinPrice;
	public double MaxPrice;
	public String PriceTip;
}
