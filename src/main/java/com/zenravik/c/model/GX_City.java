/*
 * Plain city record; clone returns a shallow copy through Object.clone, so the copy shares its
 * String fields with the original.
 */
package com.zenravik.c.model;

public class GX_City implements Cloneable {

	public int CityId;
	public String Name;
	public String Index;
	public String Spell;
	public boolean IsHot;
	public int ProvinceId;
	
	public GX_City clone() throws CloneNotSupportedException {
		return (GX_City) super.clone();
	}
}
