/*
 * Hosts the app's three tab fragments and sends the user to Guide until storage holds IsGuid set
 * to True. When the network is up, it runs ClientCheck and, unless the session already records a
 * fix, starts a single location request. MyLocationListener passes the fix to ClientGPSTask, which
 * saves the address, city and service phone. Other screens set the static Reflesh flag, and
 * onStart hands it on to the fragments. The back key exits only when pressed twice within 2
 * seconds.
 */
package com.zenravik.c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.ClientCheck;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.fragment.Main_Home;
import com.zenravik.c.fragment.Main_More;
import com.zenravik.c.fragment.Main_Order;
import com.zenravik.c.model.GX_ClientGPS;

public class Main extends Base {
	private LayoutInflater inflater;
	private FragmentTabHost mTabHost;

	private Class fragmentArray[] = { Main_Home.class, Main_Order.class,
			Main_More.class };

	private int mImageViewArray[] = { R.drawable.selector_main_home,
			R.drawable.selector_main_order, R.drawable.selector_main_more };

	private String mTextviewArray[] = { "首页", "我的订单", "个人中心" };

	public static boolean Reflesh = false;

	// 定位
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user who has not seen the guide gets Guide, and the method returns before any layout
		// is set.
		if (!WashApplication.getStorage("IsGuid").equals("True")) {
			startActivity(new Intent(this, Guide.class));
			return;
		} else {
			// Clears any flag left over from earlier, so the next onStart does not mark the newly
			// built tabs for refresh.
			Reflesh = false;
			setContentView(R.layout.activity_main);

			initView();

			// Without a network the tabs are still shown, but the client check and the location
			// request are skipped.
			if (!WashApplication.checkNetwork()) {
				return;
			}

			new ClientCheck(this).check();

			// MyLocationListener writes Location into the session once a fix arrives, so later
			// starts of this screen skip the request.
			if (WashApplication.Session.get("Location") != "True") {
				mLocationClient = new LocationClient(getApplicationContext());
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
				option.setCoorType("bd09ll");
				option.setIsNeedAddress(true);
				option.setNeedDeviceDirect(true);
				mLocationClient.setLocOption(option);
				mLocationClient.registerLocationListener(myListener);
				mLocationClient.start();
			}

		}
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no fix was asked for at this start.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * The fragment flags are set before super.onStart, which starts the attached fragments, so
	 * they see the flags on this start. The static flag is cleared so that it is handled only
	 * once.
	 */
	@Override
	public void onStart() {
		if (Reflesh) {
			Reflesh = false;
			Main_More.Reflesh = true;
			Main_Order.Reflesh = true;
			Main_Home.Reflesh = true;
		}

		super.onStart();
	}

	/**
	 * Index i pairs a fragment class, an icon selector and a label, so the three arrays must keep
	 * the same length and order. The loop count comes from fragmentArray.
	 */
	private void initView() {
		inflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_main);
		}
	}

	private View getTabItemView(int index) {
		View view = inflater.inflate(R.layout.view_tab, null);

		ImageView imgView = (ImageView) view.findViewById(R.id.img);
		imgView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tev);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	private long exitTime = 0;

	/**
	 * Returning true consumes the back key, so it never finishes the activity directly. Because
	 * exitTime starts at 0, the first press always shows the toast. A press at 10 000 ms followed
	 * by one at 11 500 ms is 1500 ms apart and exits. A second press at 12 500 ms is 2500 ms apart
	 * and shows the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				WashApplication.appExit();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Location
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Stopping the client keeps only the first fix. Longitude goes first because ClientGPSTask
		 * reads doubles[0] as longitude and doubles[1] as latitude.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			WashApplication.Session.put("Location", "True");
			mLocationClient.stop();

			new ClientGPSTask().execute(location.getLongitude(),
					location.getLatitude());

		}
	}

	class ClientGPSTask extends
			AsyncTask<Double, Void, Response<GX_ClientGPS>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<GX_ClientGPS> doInBackground(Double... doubles) {
			return APICall.Main_ClientGPS(doubles[0], doubles[1]);
		}

		/**
		 * Address, coordinates and city are saved only when the server returns a CityId above 0.
		 * The city name is stored with every occurrence of the character 市 removed, and CityId is
		 * also put into the session. The service phone is saved separately, whenever the response
		 * carries a foot.
		 */
		@Override
		protected void onPostExecute(Response<GX_ClientGPS> result) {
			super.onPostExecute(result);

			if (result != null && result.data != null && result.data.CityId > 0
					&& WashApplication.getStorage("Address") == "") {
				WashApplication.setStorage("Address", result.data.Address);
				WashApplication.setStorage("Lat", result.data.Lat + "");
				WashApplication.setStorage("Lng", result.data.Lng + "");
				WashApplication.setStorage("CityId", result.data.CityId + "");
				WashApplication.setStorage("CityName", result.data.CityName.replace("市", ""));
				
				WashApplication.Session.put("CityId", result.data.CityId);
			}

			if (result != null && result.foot != null) {
				WashApplication.setStorage("ServicePhone",
						result.foot.servicePhone);
			}

		}
	}
}
