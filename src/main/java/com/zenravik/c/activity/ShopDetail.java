/*
 * Shows one shop's details, a looping photo carousel and a paged comment list for the id passed in
 * the "ShopId" extra. onCreate starts two independent tasks. ShopDetailTask fetches the details
 * and hands them to Bind, while CommentTask fetches comments ten at a time. Page and HasNext are
 * shared between the refresh listener and CommentTask. Pulling from the start resets to page 1 and
 * clears the list, and pulling from the end moves to the next page only while HasNext says the
 * server has more.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imbryk.viewPager.LoopViewPager;
import com.viewpagerindicator.LinePageIndicator;
import com.zenravik.c.R;
import com.zenravik.c.adapter.ShopCommentAdapter;
import com.zenravik.c.adapter.ShopImageAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_Comment;
import com.zenravik.c.model.GX_ShopDetail;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.Utils;

import java.util.List;

public class ShopDetail extends Base {
	/**
	 * This stays null until ShopDetailTask gets data, and Bind is called only after it has been
	 * assigned.
	 */
	GX_ShopDetail Shop;
	@InjectExtra(key = "ShopId")
	private int ShopId;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	// 综合信息
	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;
	@InjectView(id = R.id.tevDistance)
	TextView tevDistance;
	@InjectView(id = R.id.tevScore)
	TextView tevScore;
	@InjectView(id = R.id.tevMinNumber)
	TextView tevMinNumber;
	@InjectView(id = R.id.tevDesc)
	TextView tevDesc;
	@InjectView(id = R.id.tevAddress)
	TextView tevAddress;
	@InjectView(id = R.id.tevComment)
	TextView tevComment;

	// 相册
	@InjectView(id = R.id.lvpImage)
	LoopViewPager lvpImage;
	@InjectView(id = R.id.lpiImage)
	LinePageIndicator lpiImage;
	ShopImageAdapter imageAdapter;

	// 评论
	/**
	 * 逻辑适配器
	 */
	private ShopCommentAdapter adapter;
	@InjectView(id = R.id.livComments)
	private PullToRefreshListView livComments;
	/**
	 * The page number is 1-based. The listener changes it before starting a task because
	 * CommentTask reads this field when it runs instead of taking it as a parameter.
	 */
	private int Page = 1;// 页码
	private boolean HasNext = true;// 是否存在下一页
	@InjectView(id = R.id.visEmpty)
	ViewStub visEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		Injector.injectInto(this);

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Inflated before any task starts, because CommentTask writes into tevEmpty even when the
		// shop details never arrive.
		visEmpty.inflate();

		// 请求店铺信息
		new ShopDetailTask().execute();

		// 评论
		adapter = new ShopCommentAdapter(this);
		livComments.setAdapter(adapter);
		// BOTH turns on pull-from-start refresh and pull-from-end load-more, and onRefresh tells
		// them apart with getCurrentMode.
		livComments.setMode(PullToRefreshBase.Mode.BOTH);
		new CommentTask().execute();
		livComments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// The page is reset and the adapter cleared before the request, so the new
					// first page replaces the old comments instead of being appended.
					Page = 1;
					adapter.clear();
					new CommentTask().execute();
				} else {
					if (HasNext) {
						Page++;
						new CommentTask().execute();
					} else {
						// No request is sent when there is no next page, but onRefreshComplete is
						// still needed so the load-more indicator stops spinning.
						livComments.onRefreshComplete();
					}
				}
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void Bind() {
		tevTitle.setText(Shop.Name);

		// The user's position is read from storage as text and parsed, then Utils.gps2m gives the
		// distance to the shop, shown with a 米 suffix.
		double Lat = Double
				.parseDouble(WashApplication.getStorage("Lat"));
		double Lng = Double
				.parseDouble(WashApplication.getStorage("Lng"));
		tevDistance.setText(Utils.gps2m(Lat, Lng, Shop.Latitude, Shop.Longitude)+"米");
		tevScore.setText(Shop.Score + "分");// 分数

		// A minimum of 3 shows "3件起送", while 0 or less shows the free pickup text instead.
		if (Shop.MinNumber > 0) {
			tevMinNumber.setText(Shop.MinNumber + "件起送");
		} else {
			tevMinNumber.setText("免费收送");
		}
		tevDesc.setText(Shop.Description);
		tevAddress.setText(Shop.Address);
		tevComment.setText("评论" + "(" + Shop.CommentCount + "条" + ")");

		// 相册
		imageAdapter = new ShopImageAdapter(this, Shop.Images);
		// The indicator is attached after the adapter is set, so it follows the pages of lvpImage.
		lvpImage.setAdapter(imageAdapter);
		lpiImage.setViewPager(lvpImage);
	}

	/**
	 * 业务请求
	 */
	class ShopDetailTask extends
			AsyncTask<String, Void, Response<GX_ShopDetail>> {

		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = showProgressDialog(ShopDetail.this);
		}

		@Override
		protected Response<GX_ShopDetail> doInBackground(String... params) {
			return APICall.Shop_Detail(ShopId);
		}

		@Override
		protected void onPostExecute(Response<GX_ShopDetail> result) {
			super.onPostExecute(result);
			// The views are filled only when both the response and its data exist; the progress
			// dialog is dismissed either way.
			if (result != null && result.data != null) {
				Shop = result.data;
				Bind();
			}
			dialog.dismiss();
		}
	}

	/**
	 * 业务请求
	 */
	class CommentTask extends
			AsyncTask<Integer, Void, Response<List<GX_Comment>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<List<GX_Comment>> doInBackground(Integer... params) {
			// The page size is fixed at 10, and Page is read at the moment the request runs.
			return APICall.Shop_Comments(ShopId, Page, 10);
		}

		@Override
		protected void onPostExecute(Response<List<GX_Comment>> result) {
			super.onPostExecute(result);
			// This is called first so the pull indicator stops whether or not the request
			// succeeded.
			livComments.onRefreshComplete();
			if (result == null || result.data == null) {
				TextView tevEmpty = (TextView) findViewById(R.id.tevEmpty);
				tevEmpty.setText("没有评论");
				HasNext = false;
			} else {
				// HasNext follows the server's page info, and add appends this page after the ones
				// already loaded.
				HasNext = result.page.next;
				adapter.add(result.data);
				if (result.data.size() == 0) {
					TextView tevEmpty = (TextView) findViewById(R.id.tevEmpty);
					tevEmpty.setText("没有评论");
					// An empty page also turns off pulling altogether, so no further refresh or
					// load-more can start from this screen.
					livComments.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		}
	}
}
