/*
 * Comment record with score, time, content and the commenting user's phone and community.
 */
package com.zenravik.c.model;

public class GX_Comment {

	public double Score;
	public String UserPhone;
	public String Time;
	public String Content;
	public String UserCommunityName;
}
