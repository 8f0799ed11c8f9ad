/*
 * Lists shops near a location, with a city label and an address box. Coordinates are kept in
 * storage as "Lat"/"Lng" strings. onCreate, and onStart when Reflesh is set, re-read them and
 * start GPSTask if both are positive. Searching an address runs CommunityAutoCompleteTask, which
 * saves the first matching community's address and coordinates and then chains into GPSTask.
 * Tapping a shop acts on its Status: "audit" offers a phone call, "online" opens ShopTariff, and
 * "pause" shows a toast.
 */
package com.zenravik.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.adapter.ShopAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_Community;
import com.zenravik.c.model.GX_Shop;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表
 */
public class ShopList extends Base {
	/**
	 * Other screens can set this static flag to make onStart reload the city, address and shop
	 * list. It is cleared as soon as it is read, so each set causes one reload.
	 */
	public static boolean Reflesh = false;

	@InjectView(id = R.id.edtAddress)
	EditText edtAddress;

	@InjectView(id = R.id.livShops)
	ListView livShops;

	@InjectView(id = R.id.tevCity)
	private TextView tevCity;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;
	@InjectView(id = R.id.imgOp)
	ImageView imgOp;
	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.iv_search)
	ImageView iv_search;

	/**
	 * This stub is not injected; onCreate looks it up by hand.
	 */
	ViewStub visEmpty;
	private ShopAdapter shopAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		Injector.injectInto(this);

		tevTitle.setText("查找店铺");
		tevCity.setText(WashApplication.getStorage("CityName"));
		
		tevCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WashApplication.checkNetwork())
					startActivity(new Intent(ShopList.this, City.class));
				else
					showToast("网络不给力，稍后再试！");

			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edtAddress.setText(WashApplication.getStorage("Address"));
		edtAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Accepts either the IME send action or an Enter key event. The event can be null
				// for IME actions, hence the null check. Returning true consumes the action even
				// when the address is empty and nothing is sent.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 往服务器发请求
					String Address = edtAddress.getText().toString();
					if (!StringUtility.isNullOrEmpty(Address))
						new CommunityAutoCompleteTask().execute(Address);
					return true;
				}
				return false;
			}
		});

		// 数据控件
		visEmpty = (ViewStub)findViewById(R.id.visEmpty);
		// Inflating puts tevEmpty into the layout, which lets GPSTask and CommentTask-style
		// lookups by R.id.tevEmpty find it later.
		visEmpty.inflate();
		livShops.setEmptyView(visEmpty);

		livShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
									int position, long id) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if (!WashApplication.checkNetwork()) {
					showToast(getString(R.string.no_net));
					return;
				}
				final GX_Shop shop = shopAdapter.getItem(position);
				// Statuses other than "audit", "online" and "pause" fall through with no action.
				if (shop.Status.equals("audit")) {
					new AlertDialog.Builder(ShopList.this)
							.setMessage("确定电话预约吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// ACTION_CALL places the call directly instead of only
											// opening the dialer, which is why the dialog asks the
											// user to confirm first.
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ shop.Phone));
											startActivity(intent);
										}
									}).setNegativeButton("否", null).show();
				} else if (shop.Status.equals("online")) {
					Intent intent = new Intent();
					intent.setClass(ShopList.this, ShopTariff.class);
					intent.putExtra("ShopId", shop.ShopId);
					intent.putExtra("ShopName", shop.Name);
					intent.putExtra("Discount", shop.Discount);
					startActivity(intent);
				} else if (shop.Status.equals("pause")) {
					showToast("该店铺已暂停服务");
				}

			}
		});

		shopAdapter = new ShopAdapter(this);
		livShops.setAdapter(shopAdapter);

		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 往服务器发请求
				String Address = edtAddress.getText().toString();
				if (!StringUtility.isNullOrEmpty(Address))
					new CommunityAutoCompleteTask().execute(Address);
			}
		});

		// 请求店铺
		double lat = 0;
		double lng = 0;
		try {
			lat = Double
					.parseDouble(WashApplication.getStorage("Lat"));
			lng = Double
					.parseDouble(WashApplication.getStorage("Lng"));
		} catch (NumberFormatException e) {
			Log.e("ShopList", "经纬度未获取");
			e.printStackTrace();
		}
		// Both coordinates must be strictly positive, so the 0 defaults left by a failed parse
		// skip the request.
		if ((lng > 0) && (lat > 0))
			new GPSTask().execute(lng, lat);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 其他界面重置，重新请求
		if (Reflesh) {
			Reflesh = false;
			tevCity.setText(WashApplication
					.getStorage("CityName"));
			edtAddress.setText(WashApplication
					.getStorage("Address"));
			double lat = 0;
			double lng = 0;
			try {
				lat = Double.parseDouble(WashApplication
						.getStorage("Lat"));
				lng = Double.parseDouble(WashApplication
						.getStorage("Lng"));
			} catch (NumberFormatException e) {
				Log.e("ShopList", "经纬度未获取");
				e.printStackTrace();
			}
			// Unlike onCreate, this empties the list when there are no usable coordinates, so
			// shops from the previous location are not left on screen.
			if ((lng > 0) && (lat > 0))
				new GPSTask().execute(lng, lat);
			else
				shopAdapter.Load(new ArrayList<GX_Shop>(), 0, 0);
		}
	}

	/**
	 * 根据地址查询小区
	 */
	class CommunityAutoCompleteTask
			extends
			AsyncTask<String, Void, Response<List<GX_Community>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<List<GX_Community>> doInBackground(
				String... params) {
			// CityId is parsed from storage on every call, and only the first community in the
			// result is used.
			return APICall.Main_CommunityAutoComplete(
					Integer.parseInt(WashApplication
							.getStorage("CityId")), params[0], 1);
		}

		@Override
		protected void onPostExecute(final Response<List<GX_Community>> result) {
			super.onPostExecute(result);
			if (result != null && result.data != null
					&& result.data.size() > 0) {
				// The chosen community's address and coordinates are saved to storage, so GPSTask
				// and any later reload read this same position.
				final GX_Community community = result.data.get(0);
				edtAddress.setText(community.Address);
				WashApplication.setStorage("Address",
						community.Address);
				WashApplication.setStorage("Lat",
						community.Latitude + "");
				WashApplication.setStorage("Lng",
						community.Longitude + "");
				// Longitude goes first and latitude second, the same order onCreate uses, because
				// GPSTask passes params[0] and params[1] to Shop_ShopGPS in that order.
				new GPSTask().execute(community.Longitude, community.Latitude);
			} else {

				// When no community matches, the shop list is emptied.
				shopAdapter.Load(new ArrayList<GX_Shop>(), 0, 0);
			}
		}
	}

	/**
	 * 根据GPS查找店铺
	 */
	class GPSTask extends
			AsyncTask<Double, Void, Response<List<GX_Shop>>> {

		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = showProgressDialog(ShopList.this);
		}

		@Override
		protected Response<List<GX_Shop>> doInBackground(Double... params) {
			return APICall.Shop_ShopGPS(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(final Response<List<GX_Shop>> result) {
			super.onPostExecute(result);
			if (result != null && result.data != null) {
				// 绑定数据，计算店铺距离
				double lat = 0;
				double lng = 0;
				try {
					// The coordinates are read again from storage at completion time. After an
					// address search these are the values CommunityAutoCompleteTask saved before
					// starting this task; they stay 0 if parsing fails.
					lat = Double.parseDouble(WashApplication
							.getStorage("Lat"));
					lng = Double.parseDouble(WashApplication
							.getStorage("Lng"));
				} catch (NumberFormatException e) {
					Log.e("ShopList", "经纬度未获取");
					e.printStackTrace();
				}

				shopAdapter.Load(result.data, lat, lng);

				if (result.data.size() == 0) {
					TextView tevEmpty = (TextView) findViewById(R.id.tevEmpty);
					tevEmpty.setText("未找到店铺");
				}
			}
			TextView tevEmpty = (TextView) findViewById(R.id.tevEmpty);
			tevEmpty.setText("未找到店铺");

			// The dialog created in onPreExecute is dismissed on every path, including a null
			// response.
			dialog.dismiss();
		}
	}

}
