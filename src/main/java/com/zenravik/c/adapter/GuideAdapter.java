/*
 * Backs a ViewPager with one ImageView per drawable id in the list, stretched to fill the page.
 * Each view is created when the pager asks for that page and removed when the pager drops it.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the given drawables.
 */
public class GuideAdapter extends PagerAdapter {

	private Context ctx;
	private List<Integer> images;

	public GuideAdapter(Context context, List<Integer> images) {
		this.ctx = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(ctx);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(images.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page object, so the two match only when
		// they are the same object.
		return view == object;
	}
}
