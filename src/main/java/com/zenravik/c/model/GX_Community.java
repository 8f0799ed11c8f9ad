/*
 * Community record with city id, name, address and coordinates, which stay 0 until set.
 */
package com.zenravik.c.model;

public class GX_Community {

	public int CommunityId;
	public int CityId;
	public String Name;
	public String Address;
	public String Spell;
	public double Longitude = 0d;
	public double Latitude = 0d;
}
