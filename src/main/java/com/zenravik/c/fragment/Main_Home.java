/*
 * Builds the home tab: a banner of three images that rotates on its own, plus three buttons that
 * open the shop list, dial the stored service phone, or open the nearby-shop screen. The inflated
 * view is kept and reused across onCreateView calls, so setup, including the banner timer, runs
 * once per fragment instance. A single background scheduler advances currentItem and posts a
 * message, and the handler then moves the pager on the UI thread. User swipes also update
 * currentItem, so rotation continues from the page the user chose.
 */
package com.zenravik.c.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.imbryk.viewPager.LoopViewPager;
import com.viewpagerindicator.LinePageIndicator;
import com.zenravik.c.R;
import com.zenravik.c.activity.Base;
import com.zenravik.c.activity.ShopList;
import com.zenravik.c.activity.ShopNear;
import com.zenravik.c.adapter.BannerAdapter;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Main_Home extends Fragment {

	private View view;

	@InjectView(id = R.id.tevTitle)
	private TextView tevTitle;

	@InjectView(id = R.id.imgBack)
	private ImageView imgBack;

	@InjectView(id = R.id.vipBanner)
	private LoopViewPager vipBanner;

	@InjectView(id = R.id.imvWash)
	private ImageView imvWash;
	
	@InjectView(id = R.id.imvExponent)
	private ImageView imvExponent;
	
	@InjectView(id = R.id.imvOrder)
	private ImageView imvOrder;
	
	private LinePageIndicator lpiBanner;
	private BannerAdapter bannerAdapter;
	/**
	 * Volatile because the scheduler thread and the UI thread both read and write it.
	 */
	private volatile int currentItem;
	private ScheduledExecutorService scheduledExecutorService;

	private int oldPosition = 0;
	public static boolean Reflesh = false;
	/**
	 * Points to the latest instance each time onCreateView runs.
	 */
	public static Main_Home instance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main_home, container,
					false);
			Injector.injectInto(this, view);

			imgBack.setVisibility(View.GONE);
			tevTitle.setText("该洗啦-指尖上的洗衣");

			List<Integer> list = new ArrayList<Integer>();
			list.add(R.drawable.banner_1);
			list.add(R.drawable.banner_2);
			list.add(R.drawable.banner_3);

			bannerAdapter = new BannerAdapter(getActivity(), list);
			vipBanner.setAdapter(bannerAdapter);
			lpiBanner = (LinePageIndicator) view.findViewById(R.id.lpiBanner);
			lpiBanner.setViewPager(vipBanner);
			lpiBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					oldPosition = position;
					currentItem = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			imvWash.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignores rapid repeat taps, then requires a network connection before opening
					// the shop list.
					if (!Utils.isFastDoubleClick()) {
						if (!WashApplication.checkNetwork()) {
							((Base)getActivity()).showToast(getString(R.string.no_net));
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(), ShopList.class);
							startActivity(intent);
						}
					}
				}
			});
			
			imvExponent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isFastDoubleClick()) {
						String phone = WashApplication.getStorage("ServicePhone");
						// Nothing happens when no service phone is stored.
						if(!StringUtility.isNullOrEmpty(phone))
						{
							Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:" +phone));    
							startActivity(intent);
						}
					}
				}
			});
			
			imvOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isFastDoubleClick()) {
						if (!WashApplication.checkNetwork()) {
							((Base)getActivity()).showToast(getString(R.string.no_net));
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(), ShopNear.class);
							startActivity(intent);
						}
					}
				}
			});

			// 单线程的定时任务执行器
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// 2秒後每隔3秒執行一次ViewPagerTask
			scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 3, TimeUnit.SECONDS);
		}
		
		instance=this;

		// A reused view may still be attached to its previous container, so it is detached first
		// to avoid adding a view that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only clears the flag; the home view is not rebuilt.
		if (Reflesh)
			Reflesh = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner timer; without this, the scheduler thread would keep posting to the
		// handler after the fragment is destroyed.
		scheduledExecutorService.shutdown();
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps back to the first page: with 3 banners, item 2 becomes (2+1)%3 = 0.
			currentItem = (currentItem + 1) % bannerAdapter.getCount();
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the fragment, and messages sent from the scheduler thread are handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			vipBanner.setCurrentItem(currentItem);
		}
	};

}
