/*
 * Books a delivery time for an order. SendTimeTask loads the shop's delivery slots by ShopId, and
 * their distinct dates fill the date spinner. Choosing a date filters the slots into the time
 * spinner and dateTimes, and choosing a time sets selectTime. Confirming runs SendTask with the
 * remark; on success it sets the Reflesh flags of OrderDetail and Main, then finishes.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_ShopOrderTime;
import com.zenravik.c.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderSend extends Base {

	@InjectExtra(key = "OrderId")
	private long OrderId;
	@InjectExtra(key = "ShopId")
	private int ShopId;
	/**
	 * Distinct slot dates, kept in the order they first appear in times.
	 */
	private List<String> dates;
	private List<GX_ShopOrderTime> times;
	/**
	 * Slots of the chosen date, index-aligned with the entries of the time spinner.
	 */
	private List<GX_ShopOrderTime> dateTimes;
	/**
	 * Stays null until a time is chosen, and confirming is refused while it is null.
	 */
	private GX_ShopOrderTime selectTime;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.tevOp)
	TextView tevOp;

	@InjectView(id = R.id.edtRemark)
	EditText edtRemark;

	@InjectView(id = R.id.sprDate)
	private Spinner sprDate;
	@InjectView(id = R.id.sprTime)
	private Spinner sprTime;

	private ArrayAdapter<String> DateAdapter;
	private ArrayAdapter<String> TimeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_send);
		Injector.injectInto(this);

		tevTitle.setText("预约送衣");
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tevOp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: double-click guard, then network, then selection; only when
				// all pass is the request sent.
				if (!Utils.isFastDoubleClick()) {
					if (!WashApplication.checkNetwork()) {
						showToast(getString(R.string.no_net));
					} else if (selectTime == null) {
						showToast("请选择预约日期");
					} else {
						new SendTask().execute(edtRemark.getText().toString());
					}
				} 
			}
		});

		sprDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, slots dated A, A and B: choosing A gives two tips and two dateTimes
				// entries at matching positions.
				List<String> ts = new ArrayList<String>();
				String date = dates.get(position);
				dateTimes = new ArrayList<GX_ShopOrderTime>();
				for (GX_ShopOrderTime t : times) {
					if (t.Date.equals(date)) {
						ts.add(t.Tip);
						dateTimes.add(t);
					}
				}
				TimeAdapter = new ArrayAdapter<String>(OrderSend.this,
						R.layout.holder_time, ts);
				sprTime.setAdapter(TimeAdapter);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sprTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into dateTimes because both lists were built in the
				// same loop.
				selectTime = dateTimes.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		new SendTimeTask().execute();
	}

	class SendTask extends AsyncTask<String, Void, Response<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			// Sends the chosen slot's DateTime and the remark passed to execute.
			return APICall.Lanudry_Send(WashApplication.getToken(), OrderId,
					selectTime.DateTime, params[0]);
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data != null) {
					// These flags make OrderDetail and Main reload when they next start after this
					// screen closes.
					OrderDetail.Reflesh = true;
					Main.Reflesh = true;
					showToast("预约成功");
					finish();
				}
			}
		}
	}

	class SendTimeTask extends
			AsyncTask<String, Void, Response<List<GX_ShopOrderTime>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<List<GX_ShopOrderTime>> doInBackground(
				String... params) {
			return APICall.Shop_ShopSendTimes(ShopId);
		}

		@Override
		protected void onPostExecute(Response<List<GX_ShopOrderTime>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data != null) {
					times = result.data;
					dates = new ArrayList<String>();
					for (GX_ShopOrderTime t : times) {
						// The contains check drops repeat dates while keeping their first-seen
						// order.
						if (!dates.contains(t.Date)) {
							dates.add(t.Date);
						}
					}
					DateAdapter = new ArrayAdapter<String>(OrderSend.this,
							R.layout.holder_time, dates);
					sprDate.setAdapter(DateAdapter);
					// Selecting the first date runs the date listener, which fills the time
					// spinner for that date.
					sprDate.setSelection(0, true);
				}
			}
		}
	}
}
