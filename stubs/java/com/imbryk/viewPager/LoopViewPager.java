/*
 * Stand-in for the LoopViewPager library (com.imbryk.viewPager), which no registry serves: a
 * support ViewPager whose pages loop.
 */
package com.imbryk.viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a copy of the last page before the first and of the first after the last; settling on
 * a copy moves to the page it copies. Callers and listeners see the real positions 0..n-1.
 */
public class LoopViewPager extends ViewPager {

	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int lastPosition;

	public LoopViewPager(Context context) {
		super(context);
		super.setOnPageChangeListener(loopListener);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(loopListener);
	}

	private int toReal(int position) {
		int count = adapter.getCount();
		return count == 0 ? 0 : ((position - 1) % count + count) % count;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		lastPosition = 0;
		super.setAdapter(new LoopAdapter());
		super.setCurrentItem(1, false);
	}

	@Override
	public PagerAdapter getAdapter() {
		return adapter;
	}

	@Override
	public int getCurrentItem() {
		return adapter == null ? 0 : toReal(super.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * Going from the last page to the first scrolls on, to the first page's copy.
	 */
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = adapter.getCount();
		if (smoothScroll && item == 0 && getCurrentItem() == count - 1) {
			super.setCurrentItem(count + 1, true);
		} else {
			super.setCurrentItem(item + 1, smoothScroll);
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	private final OnPageChangeListener loopListener = new OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (listener != null && adapter != null) {
				listener.onPageScrolled(toReal(position), offset, offsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			int real = toReal(position);
			if (real != lastPosition) {
				lastPosition = real;
				if (listener != null) {
					listener.onPageSelected(real);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == SCROLL_STATE_IDLE && adapter != null) {
				int position = LoopViewPager.super.getCurrentItem();
				if (position == 0 || position == adapter.getCount() + 1) {
					LoopViewPager.super.setCurrentItem(toReal(position) + 1, false);
				}
			}
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	};

	private class LoopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adapter.getCount() + 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return adapter.instantiateItem(container, toReal(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, toReal(position), object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}
	}
}
