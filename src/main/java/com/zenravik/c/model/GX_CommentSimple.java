/*
 * Reduced comment record with only score, time and content; GX_OrderDetail nests it.
 */
package com.zenravik.c.model;

public class GX_CommentSimple {

	public double Score;
	public String Time;
	public String Content;
}
