/*
 * Shop-specific tariff kind with name, logo, count and a sort value.
 */
package com.zenravik.c.model;

public class GX_TariffKindForShop {

	public String ShopTariffKindId;
	public String Name;
	public String Logo;
	public int Number;
	public int Sort;
}
