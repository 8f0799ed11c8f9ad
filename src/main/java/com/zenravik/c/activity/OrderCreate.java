package com.zenravik.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.adapter.SelectTariffAdapter;
import com.zenravik.c.adapter.TariffAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_ShopOrder;
import com.zenravik.c.model.GX_ShopOrderTime;
import com.zenravik.c.model.GX_Tariff;
import com.zenravik.c.model.GX_User;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderCreate extends Base {
	/**
	 * Filled from the intent extra "ShopId" by Injector.injectInto; both the slot query and the
	 * order creation use it.
	 */
	@InjectExtra(key = "ShopId")
	private int ShopId;
	@InjectView(id = R.id.edtAddress)
	private EditText edtAddress;
	@InjectView(id = R.id.edtPhone)
	private EditText edtPhone;
	@InjectView(id = R.id.edtRemark)
	private EditText edtRemark;
	@InjectView(id = R.id.livTariff)
	private ListView livTariff;
	@InjectView(id = R.id.lilTariff)
	private LinearLayout lilTariff;
	@InjectView(id = R.id.sprDate)
	private Spinner sprDate;
	@InjectView(id = R.id.sprTime)
	private Spinner sprTime;
	@InjectView(id = R.id.tevOp)
	private TextView tevOp;
	@InjectView(id = R.id.tevTarriffTip)
	private TextView tevTarriffTip;
	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;
	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	/**
	 * Stays null until the time spinner reports a selection, and the submit handler refuses to
	 * continue while it is null, so OrderCreateTask can read selectTime.DateTime without a null
	 * check.
	 */
	private GX_ShopOrderTime selectTime;
	/**
	 * Null on the first submission; AddressSubmitTask then stores the returned id here, so any
	 * later submit from this screen sends that id back.
	 */
	private String userAddressId;
	/**
	 * Rebuilt on every submit from TariffAdapter.Selects, and reset to empty when nothing is
	 * selected.
	 */
	private String tariffs = "";
	private List<String> dates;
	private ArrayAdapter<String> DateAdapter;
	private ArrayAdapter<String> TimeAdapter;
	/**
	 * Every slot returned for the shop, across all dates.
	 */
	private List<GX_ShopOrderTime> times;
	/**
	 * The slots for the currently selected date, kept in the same order as the time spinner's
	 * entries, so a spinner position indexes straight into this list.
	 */
	private List<GX_ShopOrderTime> dateTimes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_create);
		// Must run after setContentView so the injected view ids resolve, and before any of those
		// fields are used.
		Injector.injectInto(this);
		tevTitle.setText("下单");
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tevOp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = edtPhone.getText().toString();
				if (StringUtility.isNullOrEmpty(phone)) {
					showToast("请输入手机号码");
					return;
				}
				if (!StringUtility.isMobileNO(phone)) {
					showToast("手机号码不正确,请重新输入");
					return;
				}
				String address = edtAddress.getText().toString();
				if (StringUtility.isNullOrEmpty(address)) {
					showToast("请输入收衣地址");
					return;
				}
				if (selectTime == null) {
					showToast("请选择预约日期");
					return;
				}
				// Each item is encoded as id|count followed by a comma; for example, items 5
				// (count 2) and 7 (count 1) give "5|2,7|1,", with the trailing comma kept.
				if (TariffAdapter.Selects != null
						&& TariffAdapter.Selects.size() != 0) {
					tariffs = "";
					for (GX_Tariff item : TariffAdapter.Selects) {
						tariffs += item.ShopTariffId + "|" + item.Number + ",";
					}
				} else {
					tariffs = "";
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(OrderCreate.this);
				dialog.setMessage("确定提交吗？");
				dialog.setTitle("提示");
				dialog.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// An empty token means no login yet, so the phone number is first
								// used to log in, and the address and order are submitted after
								// that.
								if ("".equals(WashApplication.getToken())) {
									//login
									//先调用未注册用户登录接口,
									new NoSecretLoginTask().execute(phone);
								} else {
									//createaddress
									new AddressSubmitTask().execute();
								}
							}
						});
				dialog.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		});

		edtPhone.setText(WashApplication.getStorage("Phone"));
		edtAddress.setText(WashApplication.getStorage("Address"));

		sprDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Filters all slots down to the chosen date. For example, slots A and B on day 1
				// and C on day 2, with day 2 selected, give ts=[C.Tip] and dateTimes=[C]. A new
				// adapter replaces the time spinner's list each time.
				List<String> ts = new ArrayList<String>();
				String date = dates.get(position);
				dateTimes = new ArrayList<GX_ShopOrderTime>();
				for (GX_ShopOrderTime t : times) {
					if (t.Date.equals(date)) {
						ts.add(t.Tip);
						dateTimes.add(t);
					}
				}
				TimeAdapter = new ArrayAdapter<String>(OrderCreate.this,
						R.layout.holder_time, ts);
				sprTime.setAdapter(TimeAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		sprTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on dateTimes being rebuilt by the date listener before the time spinner
				// fires.
				selectTime = dateTimes.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The item selection is read from a static list on TariffAdapter; when it is null or
		// empty, the whole item section is hidden.
		if (TariffAdapter.Selects != null
				&& TariffAdapter.Selects.size() != 0) {
			lilTariff.setVisibility(View.VISIBLE);
			SelectTariffAdapter tariffAdapter = new SelectTariffAdapter(this,
					TariffAdapter.Selects);
			livTariff.setAdapter(tariffAdapter);
			SpannableString msp = new SpannableString("所选衣物 — "
					+ tariffAdapter.tip());
			tevTarriffTip.setText(msp);
			// Sizes the list to all of its rows, which lets it sit inside the scrolling layout.
			Utils.setListViewHeightBasedOnChildren(livTariff);
		} else {
			lilTariff.setVisibility(View.GONE);
		}

		new ShopOrderTask().execute();
	}

	class ShopOrderTask extends AsyncTask<String, Void, Response<GX_ShopOrder>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<GX_ShopOrder> doInBackground(String... params) {
			// Its result supplies times, the source for both spinners.
			return APICall.Shop_ShopOrder(WashApplication.getToken(), ShopId);
		}

		@Override
		protected void onPostExecute(Response<GX_ShopOrder> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data != null) {
					times = result.data.OrderTimes;

					// Removes duplicate dates while keeping first-seen order; for example, slot
					// dates [d1, d1, d2] become [d1, d2].
					dates = new ArrayList<String>();
					for (GX_ShopOrderTime t : times) {
						if (!dates.contains(t.Date)) {
							dates.add(t.Date);
						}
					}
					DateAdapter = new ArrayAdapter<String>(OrderCreate.this,
							R.layout.holder_time, dates);
					sprDate.setAdapter(DateAdapter);
					sprDate.setSelection(-1, true);
				}
			}
		}
	}

	class NoSecretLoginTask extends AsyncTask<String, Void, Response<GX_User>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<GX_User> doInBackground(String... params) {
			// params[0] is the phone number passed to execute in the confirm handler.
			return APICall.User_NoSecretLogin(params[0]);
		}

		@Override
		protected void onPostExecute(Response<GX_User> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data != null) {
					// Saves the returned token and phone, and sets Main.Reflesh before the chain
					// moves on to the address.
					WashApplication.setStorage("Token", result.data.Token);
					WashApplication.setStorage("Phone", result.data.Phone);
					Main.Reflesh = true;
					new AddressSubmitTask().execute();
				}
			}
		}
	}

	class AddressSubmitTask extends AsyncTask<String, Void, Response<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			// Sends the current userAddressId (null the first time) with two empty strings, plus
			// the address and phone read from the fields. The returned data is kept as the address
			// id.
			return APICall.User_AddressSubmit(WashApplication.getToken(),
					userAddressId, "", "", edtAddress.getText().toString(),
					edtPhone.getText().toString());
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data != null) {
					userAddressId = result.data;
					new OrderCreateTask().execute();
				}
			}
		}
	}

	class OrderCreateTask extends AsyncTask<String, Void, Response<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			// selectTime is non-null here, because submission is blocked until a slot is chosen;
			// tariffs may be an empty string.
			return APICall.Lanudry_Create(
					WashApplication.getToken(), 1, ShopId, selectTime.DateTime,
					0, userAddressId, edtRemark.getText().toString(), tariffs);
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data != null) {
					showToast("下单成功");
					WashApplication.backMain();
					Main.Reflesh = true;
					Intent intent = new Intent(); 
					intent.setClass(OrderCreate.this, OrderDetail.class);
					// The returned data is parsed as a long order id for OrderDetail; text that is
					// not numeric would throw NumberFormatException here.
					intent.putExtra("OrderId", Long.parseLong(result.data));
					startActivity(intent);
				}
			}
		}
	}
}
