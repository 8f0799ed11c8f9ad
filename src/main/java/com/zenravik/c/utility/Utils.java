package com.zenravik.c.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {

	private static long lastClickTime;

	/**
	 * True for a second call within 500 ms of the last one.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500 && time >= lastClickTime) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * The great-circle distance in whole metres between two points given in degrees.
	 */
	public static double gps2m(double latA, double lngA, double latB, double lngB) {
		double radLatA = Math.toRadians(latA);
		double radLatB = Math.toRadians(latB);
		double a = Math.sin((radLatA - radLatB) / 2);
		double b = Math.sin(Math.toRadians(lngA - lngB) / 2);
		double s = 2 * Math.asin(Math.sqrt(a * a + Math.cos(radLatA) * Math.cos(radLatB) * b * b));
		return Math.round(s * 6378137.0);
	}

	/**
	 * Makes a list inside a scrolling view as tall as all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
