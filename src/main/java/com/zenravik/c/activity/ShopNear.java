/*
 * Shows shops near the device. onCreate wires the list and starts a Baidu location request.
 * MyLocationListener takes the first fix, stops the client and launches GPSTask with the
 * coordinates. GPSTask fetches the shops off the main thread and loads them into ShopAdapter
 * together with the fix kept in lat and lng. Tapping a shop branches on its Status to a call
 * prompt, the ShopTariff screen or a toast, and a missing fix or empty result adds a footer text
 * to the list instead.
 */
package com.zenravik.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenravik.c.R;
import com.zenravik.c.adapter.ShopAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_Shop;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.Utils;

import java.util.List;

public class ShopNear extends Base {

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.imgOp)
	ImageView imgOp;

	@InjectView(id = R.id.livShops)
	ListView livShops;

	private ShopAdapter shopAdapter;

	public LocationClient mLocationClient = null;
	/**
	 * Registered on mLocationClient in onCreate before start is called, so every fix the client
	 * reports reaches this inner listener.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Coordinates of the last fix, written in the location callback and read in
	 * GPSTask.onPostExecute when the adapter is loaded; both stay zero until a fix arrives.
	 */
	double lat;
	double lng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_near);

		Injector.injectInto(this);

		tevTitle.setText("附近店铺");
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		livShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// Ignores a second tap in quick succession, so one tap cannot open two dialogs or
				// two screens.
				if(Utils.isFastDoubleClick())
					return;
					final GX_Shop shop = shopAdapter.getItem(position);
					// Status values other than audit, online and pause fall through with no
					// action.
					if(shop.Status.equals("audit")){
						new AlertDialog.Builder(ShopNear.this).setMessage(" 确定 电话预约吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// ACTION_CALL places the call without a dialer confirmation step,
								// which is why the dialog asks first.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.Phone));
								startActivity(intent);
							}
						}).setNegativeButton("否", null).show();
						
					}else if(shop.Status.equals("online")){
						Intent intent=new Intent();
						intent.setClass(ShopNear.this, ShopTariff.class);
						// ShopTariff reads these three extras under the same keys through its
						// injected fields.
						intent.putExtra("ShopId", shop.ShopId);
						intent.putExtra("ShopName",shop.Name);
						intent.putExtra("Discount", shop.Discount);
						startActivity(intent);
					} else if (shop.Status.equals("pause")) {
						showToast("改店铺已暂停服务");
					}
				}
		});
		
		shopAdapter = new ShopAdapter(this);
		livShops.setAdapter(shopAdapter);

		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		// start returns at once; fixes arrive later through MyLocationListener.
		mLocationClient.start();
		
		showToast("定位中...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix that has not arrived yet is no longer delivered to this closed screen.
		mLocationClient.stop();
	}
	
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping on the first callback means only one fix is used per screen, and no further
			// searches run while it stays open.
			mLocationClient.stop();
			if (location == null) {
				TextView tev = WashApplication.getEmpty();
				tev.setText("定位失败,请开启定位");
				livShops.addFooterView(tev);
				return;
			} else {
				lat=location.getLatitude();
				lng=location.getLongitude();
				GPSTask task = new GPSTask();
				// Longitude goes first: doInBackground hands args[0] and args[1] to Shop_ShopGPS
				// in that order.
				task.execute(lng,lat);
			}
		}
	}

	class GPSTask extends AsyncTask<Double, Void, Response<List<GX_Shop>>> {

		private CustomProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = showProgressDialog(ShopNear.this);
		}

		@Override
		protected Response<List<GX_Shop>> doInBackground(Double... args) {
			return APICall.Shop_ShopGPS(args[0], args[1]);
		}

		@Override
		protected void onPostExecute(Response<List<GX_Shop>> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null response, null data and an empty list are handled alike, ending in the same
			// footer message.
			if (result != null && result.data != null && result.data.size() > 0) {
				shopAdapter.Load(result.data,lat,lng);
			} else {
				TextView tev = WashApplication.getEmpty();
				tev.setText("定位失败,请开启定位");
				livShops.addFooterView(tev);
			}
		}
	}
}
