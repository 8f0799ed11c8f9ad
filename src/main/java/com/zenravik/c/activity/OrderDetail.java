/*
 * Shows one laundry order, fetched by the id passed in the "OrderId" extra. onCreate wires the
 * back button and the two tabs, then starts OrderDetailTask; its onPostExecute stores the response
 * in Order and calls Bind, which fills the order panel, the tariff list and its footer, a single
 * action button, and the progress timeline. TabChange switches between the order panel and the
 * tariff list. The static Reflesh flag lets other screens, such as OrderSend after a booking, make
 * onStart fetch and bind again.
 */
package com.zenravik.c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.adapter.OrderTariffAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_OrderDetail;
import com.zenravik.c.utility.StringUtility;

public class OrderDetail extends Base {

	/**
	 * Filled from the intent extra by Injector.injectInto in onCreate, and sent with the token in
	 * every detail request.
	 */
	@InjectExtra(key = "OrderId")
	private long OrderId;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.tevTabOrder)
	private TextView tevTabOrder;

	@InjectView(id = R.id.tevTabTariff)
	private TextView tevTabTariff;

	@InjectView(id = R.id.lilOrder)
	private LinearLayout lilOrder;

	@InjectView(id = R.id.lilFlow)
	private LinearLayout lilFlow;

	@InjectView(id = R.id.livTariffs)
	private ListView livTariffs;

	@InjectView(id = R.id.tevOrderNo)
	private TextView tevOrderNo;

	@InjectView(id = R.id.tevOrderStatus)
	private TextView tevOrderStatus;

	@InjectView(id = R.id.tevGetTime)
	private TextView tevGetTime;

	@InjectView(id = R.id.tevAddress)
	private TextView tevAddress;

	@InjectView(id = R.id.tevPhone)
	private TextView tevPhone;

	@InjectView(id = R.id.tevShop)
	private TextView tevShop;

	@InjectView(id = R.id.tevShopPhone)
	private TextView tevShopPhone;

	@InjectView(id = R.id.tevOp)
	private TextView tevOp;

	@InjectView(id = R.id.imvStatus)
	private ImageView imvStatus;

	@InjectView(id = R.id.tevConfirmTime)
	private TextView tevConfirmTime;

	@InjectView(id = R.id.imvConfirm)
	private ImageView imvConfirm;

	@InjectView(id = R.id.tevConfirm)
	private TextView tevConfirm;

	@InjectView(id = R.id.tevReceivedTime)
	private TextView tevReceivedTime;

	@InjectView(id = R.id.imvReceived)
	private ImageView imvReceived;

	@InjectView(id = R.id.tevReceived)
	private TextView tevReceived;

	@InjectView(id = R.id.tevWashingTime)
	private TextView tevWashingTime;

	@InjectView(id = R.id.imvWashing)
	private ImageView imvWashing;

	@InjectView(id = R.id.tevWashing)
	private TextView tevWashing;

	@InjectView(id = R.id.tevWashedTime)
	private TextView tevWashedTime;

	@InjectView(id = R.id.imvWashed)
	private ImageView imvWashed;

	@InjectView(id = R.id.tevWashed)
	private TextView tevWashed;

	@InjectView(id = R.id.tevSendTime)
	private TextView tevSendTime;

	@InjectView(id = R.id.imvSend)
	private ImageView imvSend;

	@InjectView(id = R.id.tevSend)
	private TextView tevSend;

	@InjectView(id = R.id.tevEndTime)
	private TextView tevEndTime;

	@InjectView(id = R.id.imvEnd)
	private ImageView imvEnd;

	@InjectView(id = R.id.tevEnd)
	private TextView tevEnd;

	/**
	 * Last tab name passed to TabChange, either "order" or "tariff".
	 */
	private String Type;
	/**
	 * Latest order returned by the server; null until the first successful fetch, and Bind reads
	 * it without a null check.
	 */
	private GX_OrderDetail Order;
	private OrderTariffAdapter adapter;
	/**
	 * Static, so it is shared by every instance; onStart consumes it and clears it before fetching
	 * again.
	 */
	public static boolean Reflesh;
	/**
	 * Footer of the tariff list, created on the first Bind only, so that binding again after a
	 * refresh does not add a second footer.
	 */
	private TextView tv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Must follow setContentView so the annotated views can be found in the inflated layout.
		Injector.injectInto(this);

		tevTitle.setText("订单详情");
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tevTabOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabChange("order");
			}
		});

		tevTabTariff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabChange("tariff");
			}
		});

		livTariffs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter is created in Bind, so item clicks only reach it once data has
				// arrived and the list has rows.
				adapter.changeVisable(view, position);
			}
		});

		// The first load; the result is bound on the UI thread in onPostExecute.
		new OrderDetailTask().execute();
	}

	private void Bind() {
		tevOrderNo.setText(Order.OrderCode + "");
		tevOrderStatus.setText(Order.IsPay ? "已付款" : "未付款");
		tevGetTime.setText(Order.PayTip);
		// Community and room number are joined with no separator between them.
		tevAddress
				.setText(Order.UserCommunity + "" + Order.UserRoomNo + "");
		tevPhone.setText(Order.UserPhone);
		tevShop.setText(Order.Shop.Name);
		// Html.fromHtml turns the <u> tags into underlined text for the shop phone.
		tevShopPhone
				.setText(Html.fromHtml("<u>" + Order.Shop.Phone + "</u>"));

		adapter = new OrderTariffAdapter(OrderDetail.this, Order.TariffList);
		if (tv == null) {
			tv = WashApplication.getEmpty();
			// The footer is added with data null and isSelectable false, so it cannot be clicked
			// like a tariff row.
			livTariffs.addFooterView(tv, null, false);
		}
		livTariffs.setAdapter(adapter);

		// For example, Number 3 and Amount 45 give "3件衣物,总计45元" in the highlight colour; a count
		// of zero or less shows the no-clothes text in the default colour.
		if (Order.Number > 0) {
			tv.setText(Order.Number + "件衣物,总计" + Order.Amount + "元");
			tv.setTextColor(WashApplication.getInstance().getBaseContext()
					.getResources().getColor(R.color.color_op));
		} else {
			tv.setText("无衣物");
		}

		// Cleared first so that when no case below applies the label stays empty and the button is
		// hidden further down.
		tevOp.setText("");
		// The flags are tested in the order cancel, send, comment, and only the first true one
		// sets the label and listener.
		if (Order.CanCancle) {
			tevOp.setText("取消订单");
			tevOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderDetail.this, OrderCancle.class);
					intent.putExtra("OrderId", Order.OrderId);
					startActivity(intent);
				}
			});
		} else if (Order.CanSend) {
			tevOp.setText("预约送衣");
			tevOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderDetail.this, OrderSend.class);
					intent.putExtra("OrderId", Order.OrderId);
					intent.putExtra("ShopId", Order.Shop.ShopId);
					startActivity(intent);
				}
			});
		} else if (Order.CanComment) {
			tevOp.setText("评论订单");
			tevOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderDetail.this, OrderComment.class);
					intent.putExtra("OrderId", Order.OrderId);
					startActivity(intent);
				}
			});
		}

		// Payment overrides any earlier action: for example Status 4, IsPay false, NoPayAmount 20
		// and CanComment true ends with the pay label, and the listener opens OrderPay instead of
		// OrderComment.
		if (!Order.IsPay
				&& Order.NoPayAmount > 0
				&& (Order.Status == 3 || Order.Status == 4 || Order.Status == 5 || Order.Status == 6)) {
			tevOp.setText("去支付");
			tevOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderDetail.this, OrderPay.class);
					intent.putExtra("OrderId", Order.OrderId);
					intent.putExtra("Amount", Order.Amount);
					intent.putExtra("NoPayAmount", Order.NoPayAmount);
					startActivity(intent);
				}
			});
		}

		// Visibility follows the label text, so an order with no available action shows no button.
		if (StringUtility.isNullOrEmpty(tevOp.getText().toString())) {
			tevOp.setVisibility(View.GONE);
		} else {
			tevOp.setVisibility(View.VISIBLE);
		}

		// Each timestamp is written in brackets only when present; otherwise the view keeps its
		// layout text.
		if (!StringUtility.isNullOrEmpty(Order.ConfirmTime)) {
			tevConfirmTime.setText("[" + Order.ConfirmTime + "]");
		}
		if (!StringUtility.isNullOrEmpty(Order.ReceiveTime)) {
			tevReceivedTime.setText("[" + Order.ReceiveTime + "]");
		}
		if (!StringUtility.isNullOrEmpty(Order.WashingTime)) {
			tevWashingTime.setText("[" + Order.WashingTime + "]");
		}
		if (!StringUtility.isNullOrEmpty(Order.WashedTime)) {
			tevWashedTime.setText("[" + Order.WashedTime + "]");
		}
		if (!StringUtility.isNullOrEmpty(Order.SendTime)) {
			tevSendTime.setText("[" + Order.SendTime + "]");
		}
		if (!StringUtility.isNullOrEmpty(Order.FinishTime)) {
			tevEndTime.setText("[" + Order.FinishTime + "]");
		}
		// Steps run confirm, received, washing, washed, send, end. Steps before the current one
		// get order_pre_1 and black text, and the current step gets order_pre_2. Status 7 sits
		// between 1 and 3, status 2 hides the middle steps and relabels the end step, and any
		// other value leaves the layout defaults.
		if (Order.Status == 1)// 已预约（待取衣）
		{
			imvStatus.setImageResource(R.drawable.status_confirm);
			imvConfirm.setImageResource(R.drawable.order_pre_2);
			tevConfirm.setTextColor(getResources().getColor(R.color.color_black));
		} else if (Order.Status == 2)// 订单取消
		{
			imvStatus.setImageResource(R.drawable.status_cancle);
			tevConfirm.setTextColor(getResources().getColor(R.color.color_black));
			imvConfirm.setImageResource(R.drawable.order_pre_1);
			lilFlow.setVisibility(View.GONE);
			tevEnd.setText("订单取消");
			tevEnd.setTextColor(getResources().getColor(R.color.color_black));
			imvEnd.setImageResource(R.drawable.order_pre_2);
		} else if (Order.Status == 7)// 已取衣
		{
			imvStatus.setImageResource(R.drawable.status_received);
			tevConfirm.setTextColor(getResources().getColor(R.color.color_black));
			imvConfirm.setImageResource(R.drawable.order_pre_1);
			tevReceived.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvReceived.setImageResource(R.drawable.order_pre_2);
		} else if (Order.Status == 3)// 清洗中（已接衣）
		{
			imvStatus.setImageResource(R.drawable.status_washing);
			tevConfirm.setTextColor(getResources().getColor(R.color.color_black));
			imvConfirm.setImageResource(R.drawable.order_pre_1);
			tevReceived.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvReceived.setImageResource(R.drawable.order_pre_1);
			tevWashing.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvWashing.setImageResource(R.drawable.order_pre_2);
		} else if (Order.Status == 4)// 清洗完成
		{
			imvStatus.setImageResource(R.drawable.status_washed);
			tevConfirm.setTextColor(getResources().getColor(R.color.color_black));
			imvConfirm.setImageResource(R.drawable.order_pre_1);
			tevReceived.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvReceived.setImageResource(R.drawable.order_pre_1);
			tevWashing.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvWashing.setImageResource(R.drawable.order_pre_1);
			tevWashed.setTextColor(getResources().getColor(R.color.color_black));
			imvWashed.setImageResource(R.drawable.order_pre_2);
		} else if (Order.Status == 5)// 衣物送回
		{
			imvStatus.setImageResource(R.drawable.status_send);
			tevConfirm.setTextColor(getResources().getColor(R.color.color_black));
			imvConfirm.setImageResource(R.drawable.order_pre_1);
			tevReceived.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvReceived.setImageResource(R.drawable.order_pre_1);
			tevWashing.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvWashing.setImageResource(R.drawable.order_pre_1);
			tevWashed.setTextColor(getResources().getColor(R.color.color_black));
			imvWashed.setImageResource(R.drawable.order_pre_1);
			tevSend.setTextColor(getResources().getColor(R.color.color_black));
			imvSend.setImageResource(R.drawable.order_pre_2);
		} else if (Order.Status == 6)// 订单完成
		{
			// An order finished without a send step uses a separate status image. Otherwise the
			// finished image shows and the send step is marked done.
			if (StringUtility.isNullOrEmpty(Order.SendTime))// 未经送衣环节
			{
				imvStatus.setImageResource(R.drawable.status_finish2);
			} else {
				tevSend.setTextColor(getResources()
						.getColor(R.color.color_black));
				imvSend.setImageResource(R.drawable.order_pre_1);
				imvStatus.setImageResource(R.drawable.status_finish);
			}
			// Status 6 marks every step before the end step as done; the send step is included
			// only through the branch above.
			tevConfirm.setTextColor(getResources().getColor(R.color.color_black));
			imvConfirm.setImageResource(R.drawable.order_pre_1);
			tevReceived.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvReceived.setImageResource(R.drawable.order_pre_1);
			tevWashing.setTextColor(getResources()
					.getColor(R.color.color_black));
			imvWashing.setImageResource(R.drawable.order_pre_1);
			tevWashed.setTextColor(getResources().getColor(R.color.color_black));
			imvWashed.setImageResource(R.drawable.order_pre_1);
			tevEnd.setTextColor(getResources().getColor(R.color.color_black));
			imvEnd.setImageResource(R.drawable.order_pre_2);
		}
	}

	/**
	 * The chosen tab gets the color_tab2 background and the other gets color_tab, and only the
	 * matching panel stays visible.
	 */
	private void TabChange(String type) {
		Type = type;
		if (type == "tariff") {
			tevTabOrder
					.setBackgroundColor(getResources().getColor(
							R.color.color_tab));
			tevTabTariff.setBackgroundColor(getResources().getColor(
					R.color.color_tab2));
			lilOrder.setVisibility(View.GONE);
			livTariffs.setVisibility(View.VISIBLE);
		} else {
			tevTabOrder.setBackgroundColor(getResources().getColor(
					R.color.color_tab2));
			tevTabTariff.setBackgroundColor(getResources().getColor(
					R.color.color_tab));
			lilOrder.setVisibility(View.VISIBLE);
			livTariffs.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is cleared before the fetch, so later onStart calls do not reload again until
		// another screen sets it.
		if (Reflesh) {
			Reflesh = false;
			new OrderDetailTask().execute();
		}
	}

	class OrderDetailTask extends
			AsyncTask<String, Void, Response<GX_OrderDetail>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<GX_OrderDetail> doInBackground(String... params) {
			// Runs off the UI thread with the stored token and the injected OrderId.
			return APICall.Lanudry_Detail(WashApplication.getToken(), OrderId);
		}

		@Override
		protected void onPostExecute(Response<GX_OrderDetail> result) {
			super.onPostExecute(result);
			// A null response or null data leaves the screen as it was and shows no message.
			if (result != null) {
				if (result.data != null) {
					Order = result.data;
					Bind();
				}
			}
		}
	}
}
