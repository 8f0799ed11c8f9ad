package com.zenravik.c.adapter;

import android.content.Context;

import java.util.List;

/**
 * The home screen's banner pages, shown as the guide's are.
 */
public class BannerAdapter extends GuideAdapter {

	public BannerAdapter(Context context, List<Integer> images) {
		super(context, images);
	}
}
