/*
 * Priced tariff entry with group and kind ids, price and discount price, unit, days and count.
 */
package com.zenravik.c.model;

public class GX_Tariff {

	public String ShopTariffId;
	public String TariffGroupId;
	public String TariffName;
	public String TariffKindId;
	public String Icon;
	public double Price;
	public double DiscountPrice;
	public String Unit;
	public String Description;
	public int Days;
	public int Number;

	/**
	 * Tariffs match on equal ShopTariffId; this takes a GX_Tariff, so it overloads rather than
	 * replaces Object.equals(Object), and needs non-null ids and argument.
	 */
	public boolean equals(GX_Tariff other) {
		return this.ShopTariffId.equals(other.ShopTariffId);
	}
}
