/*
 * Backs a ViewPager with one center-cropped ImageView per image address, each filled through
 * AsyncImageLoader2. A page's view is added to the container when the pager asks for it and
 * removed when the page is destroyed. A null list gives an empty pager.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenravik.c.utility.AsyncImageLoader2;

import java.util.List;

/**
 * Pages of the shop's images, loaded from their addresses.
 */
public class ShopImageAdapter extends PagerAdapter {

	private Context ctx;
	private List<String> images;
	private AsyncImageLoader2 imageLoader = new AsyncImageLoader2();

	public ShopImageAdapter(Context context, List<String> images) {
		this.ctx = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(ctx);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Only runs for positions below getCount, so the list is non-null whenever this line is
		// reached.
		imageView.setTag(images.get(position));
		imageLoader.loadDrawable(images.get(position), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
