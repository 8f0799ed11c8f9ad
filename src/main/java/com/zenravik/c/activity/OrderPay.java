/*
 * Shows an order's total and unpaid amount. A tap on the pay button fetches that order's prepay
 * fields from the server on a background task and hands them to the WeChat SDK as a PayReq. The
 * order id and both amounts arrive as intent extras, injected in onCreate. The SDK handle is
 * created and registered there before any tap, and PrePayTask reads it when the request ends. A
 * second tap that comes too fast, or having no network, stops the request before it starts.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_WXPrePay;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.ConstantWX;
import com.zenravik.c.utility.Utils;

/**
 * Pays an order's unpaid amount through WeChat. The outcome comes back to wxapi.WXPayEntryActivity.
 */
public class OrderPay extends Base {

	@InjectExtra(key = "OrderId")
	private long OrderId;

	@InjectExtra(key = "Amount")
	private double Amount;

	@InjectExtra(key = "NoPayAmount")
	private double NoPayAmount;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.tevAmount)
	TextView tevAmount;

	@InjectView(id = R.id.tevNoPayAmount)
	TextView tevNoPayAmount;

	@InjectView(id = R.id.tevOp)
	TextView tevOp;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		// Fills the extras and views marked above; the text calls below would hit null views if
		// they ran before this.
		Injector.injectInto(this);

		tevTitle.setText("订单支付");
		// The amounts are printed by double concatenation, so 12.5 shows as 12.5元 and 12 shows as
		// 12.0元.
		tevAmount.setText(Amount + "元");
		tevNoPayAmount.setText(NoPayAmount + "元");

		api = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID);
		api.registerApp(ConstantWX.APP_ID);

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tevOp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns when this tap comes under 500 ms after the previous one, so a double tap
				// sends only one request.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if (!WashApplication.checkNetwork()) {
					showToast(getString(R.string.no_net));
					return;
				}
				new PrePayTask().execute();
			}
		});
	}

	class PrePayTask extends AsyncTask<String, Void, Response<GX_WXPrePay>> {
		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = showProgressDialog(OrderPay.this);
		}

		@Override
		protected Response<GX_WXPrePay> doInBackground(String... params) {
			// Runs off the main thread. It gets null on most failures, and a Response with only
			// timeOut set when the request timed out.
			return APICall.Lanudry_WXPrePay(WashApplication.getToken(), OrderId);
		}

		@Override
		protected void onPostExecute(Response<GX_WXPrePay> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// This also covers a timeout, because APICall then returns a Response whose data is
			// null.
			if (result == null || result.data == null) {
				showToast("支付请求失败");
				return;
			}
			PayReq req = new PayReq();
			req.appId = result.data.AppId;
			req.partnerId = result.data.PartnerId;
			req.prepayId = result.data.PrepayId;
			req.packageValue = result.data.Package;
			req.nonceStr = result.data.NonceStr;
			req.timeStamp = result.data.TimeStamp;
			req.sign = result.data.Sign;
			// This only starts WeChat's payment screen; the outcome is delivered to
			// WXPayEntryActivity, not back here.
			api.sendReq(req);
		}
	}
}
