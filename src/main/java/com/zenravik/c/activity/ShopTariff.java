/*
 * Shows a shop's price list: item kinds in a list, the groups of the chosen kind in a grid, and
 * the tariffs of a tapped group in a dialog. onCreate starts TariffKindTask, which loads the kinds
 * and then fetches the groups of the first kind. Later kind taps reuse groups cached in
 * TariffKindAdapter or fetch them with TariffGroupTask. Tapping a group runs TariffGroupGetTask,
 * which fills the shared TariffAdapter and shows it in a dialog. Chosen tariffs live in the static
 * TariffAdapter.Selects, which sum() totals into the order button text; that button and the info
 * icon open OrderCreate and ShopDetail with the shop id.
 */
package com.zenravik.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.adapter.TariffAdapter;
import com.zenravik.c.adapter.TariffGroupAdapter;
import com.zenravik.c.adapter.TariffKindAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_Tariff;
import com.zenravik.c.model.GX_TariffGroup;
import com.zenravik.c.model.GX_TariffGroupDetail;
import com.zenravik.c.model.GX_TariffKindForShop;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShopTariff extends Base {

	@InjectView(id = R.id.grvGroups)
	GridView grvGroups;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevDiscount)
	TextView tevDiscount;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.imgOp)
	ImageView imgOp;

	@InjectView(id = R.id.livKinds)
	ListView livKinds;
	
	@InjectView(id = R.id.visEmpty)
	ViewStub visEmpty;

	@InjectView(id = R.id.tevOp)
	TextView tevOp;

	/**
	 * Filled from the intent extras by Injector.injectInto, so these hold the passed values only
	 * after that call in onCreate.
	 */
	@InjectExtra(key = "ShopId")
	private int ShopId;

	@InjectExtra(key = "ShopName")
	private String ShopName;
	
	/**
	 * Read as tenths: only values strictly between 0 and 10 count as a discount, and anything else
	 * means full price.
	 */
	@InjectExtra(key = "Discount")
	private double Discount;

	private TariffAdapter tariffAdapter;
	private TariffGroupAdapter groupAdapter;
	private TariffKindAdapter kindAdapter;

	/**
	 * Found only after visEmpty is inflated; the group tasks and the kind click handler write the
	 * empty-grid message into it.
	 */
	TextView tevEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_tariff);

		Injector.injectInto(this);

		tevTitle.setText(ShopName);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgOp.setImageResource(R.drawable.shop_info);
		imgOp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopTariff.this, ShopDetail.class);
				intent.putExtra("ShopId", ShopId);
				startActivity(intent);
			}
		});

		tevOp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopTariff.this, OrderCreate.class);
				intent.putExtra("ShopId", ShopId);
				startActivity(intent);
			}
		});

		// Selects and Discount are static, so each new price screen starts an empty selection list
		// and overwrites the discount the adapter sees; selections from a previous shop are not
		// counted in this one's totals.
		TariffAdapter.Selects = new ArrayList<GX_Tariff>();
		TariffAdapter.Discount=Discount;
		
		if(Discount<=0||Discount>=10){
			tevDiscount.setVisibility(View.GONE);
		}else{
			// For example Discount 8.5 gives the text 8.5折, and the span enlarges its first three
			// characters, which covers the number when it has one decimal.
			Spannable WordtoSpan = new SpannableString(Discount+"折");
			WordtoSpan.setSpan(new AbsoluteSizeSpan(42), 0,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tevDiscount.setText(WordtoSpan);
		}
		// Lets the discount badge be dragged: on press it stores where inside the view the touch
		// landed, and on each move it lays the view out again so that point stays under the
		// finger.
		tevDiscount.setOnTouchListener(new View.OnTouchListener() {

			int[] temp = new int[2];

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				switch (eventaction) {
				case MotionEvent.ACTION_DOWN: // 按下事件
					temp[0] = (int) event.getX();
					temp[1] = y - v.getTop();
					break;
				case MotionEvent.ACTION_MOVE: // 移动事件
					v.layout(x - temp[0], y - temp[1], x + v.getWidth() - temp[0], y - temp[1] + v.getHeight());
					break;
				}
				return false;
			}
		});

		kindAdapter = new TariffKindAdapter(this);
		livKinds.setAdapter(kindAdapter);
		livKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GX_TariffKindForShop item = kindAdapter.getItem(position);
				// getGroupList returns null when this kind's groups have not been fetched yet;
				// TariffGroupTask then fetches them and stores them with setGroupList, so later
				// taps on the same kind use the cached list with no network call.
				List<GX_TariffGroup> groupList = kindAdapter.getGroupList(item.ShopTariffKindId, position);
				if (groupList == null) {
					TariffGroupTask task = new TariffGroupTask();
					task.execute(item.ShopTariffKindId);
				} else {
					groupAdapter.Load(groupList);
					if (groupAdapter.getCount() == 0)
						tevEmpty.setText("无衣物");
					else
						tevEmpty.setText("");
				}
			}
		});

		groupAdapter = new TariffGroupAdapter(this);
		grvGroups.setAdapter(groupAdapter);
		grvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips double taps and checks the network first, so no request starts offline and
				// a toast says why.
				if(Utils.isFastDoubleClick())
					return;
				if(!WashApplication.checkNetwork())
					showToast(getString(R.string.no_net));
				else{
				GX_TariffGroup item = groupAdapter.getItem(position);
				TariffGroupGetTask task = new TariffGroupGetTask();
				task.execute(item);
				}
			}
		});

		// The ViewStub must be inflated before findViewById can find tevEmpty, and both happen
		// before any task is started that could write to it.
		visEmpty.inflate();
		tevEmpty=(TextView) findViewById(R.id.tevEmpty);
		
		// Built after groupAdapter and kindAdapter exist because it receives both.
		tariffAdapter = new TariffAdapter(LayoutInflater.from(this), groupAdapter, kindAdapter);
		
		TariffKindTask task = new TariffKindTask();
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		sum();
	}

	/**
	 * Counts pieces and sums Number times Price over Selects, then applies the discount as tenths:
	 * two pieces at 20 and one at 60 give 3 pieces and 100, and with Discount 8.5 the text shows
	 * 85.0. A null or empty list shows the direct booking label instead.
	 */
	private void sum() {
		if (TariffAdapter.Selects == null || TariffAdapter.Selects.size() == 0)
			tevOp.setText("直接预约");
		else {
			int number = 0;
			double amount = 0;
			for (GX_Tariff item : TariffAdapter.Selects) {
				number += item.Number;
				amount += item.Number * item.Price;
			}
			if(Discount>0&&Discount<10)
				tevOp.setText(number + "件衣物,合计" + (Discount*amount/10)+"元("+Discount+"折)");
			else
				tevOp.setText(number + "件衣物,合计" + amount+"元");
		}
	}

	class TariffKindTask extends AsyncTask<String, Void, Response<List<GX_TariffKindForShop>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<List<GX_TariffKindForShop>> doInBackground(String... args) {
			// The String arguments are not used; the shop id comes from the activity field.
			return APICall.Shop_TariffKindForShop(ShopId);
		}

		@Override
		protected void onPostExecute(Response<List<GX_TariffKindForShop>> result) {
			super.onPostExecute(result);
			// An empty kind list is still loaded but starts no group fetch, so the grid stays
			// empty.
			if (result != null && result.data != null) {
				kindAdapter.load(result.data);
				if (result.data.size() > 0) {
					TariffGroupTask task = new TariffGroupTask();
					task.execute(result.data.get(0).ShopTariffKindId);
				}
			}
		}
	}

	class TariffGroupTask extends AsyncTask<String, Void, Response<List<GX_TariffGroup>>> {

		private String KindId;
		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = showProgressDialog(ShopTariff.this);
		}

		@Override
		protected Response<List<GX_TariffGroup>> doInBackground(String... args) {
			// Kept so onPostExecute can cache the result under the kind that was requested, even
			// if the user has tapped another kind meanwhile.
			KindId = args[0];
			return APICall.Shop_TariffGroupList(ShopId, KindId);
		}

		@Override
		protected void onPostExecute(Response<List<GX_TariffGroup>> result) {
			super.onPostExecute(result);
			dialog.dismiss();

			if (result != null && result.data != null) {
				groupAdapter.Load(result.data);
				if (groupAdapter.getCount() == 0)
					tevEmpty.setText("无衣物");
				else
					tevEmpty.setText("");
				
				kindAdapter.setGroupList(KindId, result.data);
			}
		}
	}

	class TariffGroupGetTask extends AsyncTask<GX_TariffGroup, Void, Response<GX_TariffGroupDetail>> {

		private GX_TariffGroup group;
		private View view;
		private ListView livTariff;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<GX_TariffGroupDetail> doInBackground(GX_TariffGroup... args) {
			group = args[0];
			return APICall.Shop_TariffGroupGet(ShopId, group.TariffGroupId);
		}

		@Override
		protected void onPostExecute(Response<GX_TariffGroupDetail> result) {
			super.onPostExecute(result);
			if (result != null && result.data != null) {
				// view and livTariff belong to this task object and each group tap creates a new
				// task, so the dialog layout is inflated on every tap, while tariffAdapter is
				// shared and load replaces its rows.
				if (view == null) {
					view = LayoutInflater.from(ShopTariff.this).inflate(R.layout.dialog_tariff, null);
					livTariff = (ListView) view.findViewById(R.id.livTariff);
					livTariff.setAdapter(tariffAdapter);
				}
				tariffAdapter.load(result.data.TariffList);
				AlertDialog dialog = new AlertDialog.Builder(ShopTariff.this).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Totals are recomputed only on confirm; closing the dialog another way
						// leaves the button text unchanged until the next onResume.
						sum();
					}
				}).create();
				dialog.show();
			}
		}
	}
}
