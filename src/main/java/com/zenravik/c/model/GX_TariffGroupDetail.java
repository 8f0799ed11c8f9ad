/*
 * Tariff group with the GX_TariffGroup fields except Number, plus its GX_Tariff entries in
 * TariffList.
 */
package com.zenravik.c.model;

import java.util.List;

public class GX_TariffGroupDetail {

	public String TariffGroupId;
	public String Name;
	public String Icon;
	public List<GX_Tariff> TariffList;
	public double MinPrice;
	public double MaxPrice;
	public String PriceTip;
}
