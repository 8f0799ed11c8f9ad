/*
 * Client location record with an open flag, longitude, latitude, city and address.
 */
package com.zenravik.c.model;

public class GX_ClientGPS {

	public boolean IsOpen;
	public double Lng;
	public double Lat;
	public int CityId;
	public String CityName;
	public String Address;
}
