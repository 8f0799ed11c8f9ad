package com.zenravik.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.imbryk.viewPager.LoopViewPager;
import com.viewpagerindicator.LinePageIndicator;
import com.zenravik.c.R;
import com.zenravik.c.adapter.GuideAdapter;
import com.zenravik.c.application.WashApplication;

import java.util.ArrayList;
import java.util.List;

public class Guide extends Base {
	@InjectView(id = R.id.lvpImages)
	private LoopViewPager lvpImages;

	@InjectView(id = R.id.lpiIndicator)
	private LinePageIndicator lpiIndicator;

	private GuideAdapter adapter;
	/**
	 * The latest scroll state from onPageScrollStateChanged.
	 */
	private int ScrollState = 0;
	/**
	 * The page shown before the latest selection, so only a move on from the last page ends the
	 * guide.
	 */
	private int Page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		Injector.injectInto(this);

		List<Integer> images = new ArrayList<Integer>();
		images.add(R.drawable.guide_1);
		images.add(R.drawable.guide_2);
		images.add(R.drawable.guide_3);
		adapter = new GuideAdapter(this, images);
		lvpImages.setAdapter(adapter);
		lpiIndicator.setViewPager(lvpImages);
		lpiIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// 表示到最后一张了。
				if (ScrollState == ViewPager.SCROLL_STATE_SETTLING && Page == 2 && index == 0) {
					// Runs when a settling swipe goes on from the last page to index 0. Storing
					// IsGuid as True keeps Main from sending the user back to this screen.
					WashApplication.setStorage("IsGuid", "True");
					finish();
					startActivity(new Intent(Guide.this, Main.class));
				}
				Page = index;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				ScrollState = state;
			}
		});
	}

	/**
	 * Skip path, with the same stored flag and the same hand-off to Main as finishing the swipe.
	 */
	public void StartOnClick(View view) {
		WashApplication.setStorage("IsGuid", "True");
		finish();
		startActivity(new Intent(Guide.this, Main.class));
	}
}
