/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loaded ten per page from the API by
 * a background task. onCreateView sets Reflesh, so the next onStart runs InitView, which chooses
 * between a login prompt and the order list based on the token. The adapter holds the loaded
 * orders, the page counter and whether the server reports a next page. Pulling from the top
 * restarts at page 1, and pulling from the bottom requests the next page. Each uncancelled task
 * result is appended to the adapter, and every task ends the refresh indicator.
 */
package com.zenravik.c.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenravik.c.R;
import com.zenravik.c.activity.Base;
import com.zenravik.c.activity.Login;
import com.zenravik.c.activity.Main;
import com.zenravik.c.activity.OrderDetail;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_Order;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class Main_Order extends Fragment {
	/**
	 * When true, the next onStart runs InitView and clears the flag; Main_More sets it after
	 * logout to force a rebuild.
	 */
	public static boolean Reflesh = false;
	private View view;
	@InjectView(id = R.id.tevTitle)
	private TextView tevTitle;

	@InjectView(id = R.id.imgBack)
	private ImageView imgBack;

	@InjectView(id = R.id.livOrders)
	private PullToRefreshListView livOrders;

	/**
	 * The host activity, set in onAttach and used for toasts and the progress dialog.
	 */
	private Main mActivity;
	private View emptyView;
	private LayoutInflater mInflater;
	private UserOrderAdapter adapter;
	private UserOrderTask task;

	@InjectView(id = R.id.relLogin)
	private RelativeLayout relLogin;

	@InjectView(id = R.id.tevLogin)
	private TextView tevLogin;  

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main_order, container,
					false);
			mInflater = inflater;
			Injector.injectInto(this, view);

			imgBack.setVisibility(View.GONE);
			tevTitle.setText("我的订单");
			// Makes the first onStart after inflation build the list.
			Reflesh = true; 
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void InitView() {
		if (!WashApplication.checkNetwork()) {
			((Base) getActivity()).showToast(getString(R.string.no_net));
			// Dropping the cached view makes the next onCreateView inflate again and set Reflesh,
			// so the list gets built once the network is back.
			view=null;
		}else{
			if(StringUtility.isNullOrEmpty(WashApplication.getToken()))
			{
				relLogin.setVisibility(View.VISIBLE);
				livOrders.setVisibility(View.GONE);

				relLogin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), Login.class));
					}
				});
			}else{
				livOrders.setVisibility(View.VISIBLE);
				relLogin.setVisibility(View.GONE); 
				
				// A new adapter starts loading page 1 from its constructor.
				adapter = new UserOrderAdapter();
				livOrders.setAdapter(adapter);
				livOrders.setMode(PullToRefreshBase.Mode.BOTH);
				livOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 顶部刷新
							adapter.reflesh();
						} else {// 底部更多
							adapter.more();
						}
					}

				});
				livOrders
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!Utils.isFastDoubleClick()) {
							if (!WashApplication.checkNetwork()) {
								mActivity.showToast(getString(R.string.no_net));
							} else {
								
								// The click position is shifted down by one before indexing the
								// orders, so list position 1 maps to the first loaded order.
								GX_Order item = adapter.getItem(position-1);  
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										OrderDetail.class);
								intent.putExtra("OrderId", item.OrderId);
								startActivity(intent);
							}
						}
					}
				});
			}
		}
	}

	private class UserOrderAdapter extends BaseAdapter {

		private List<GX_Order> orders = new ArrayList<GX_Order>();
		ViewHolder holder;
		private Handler handler;

		/**
		 * page is the last page requested; hasNext comes from the last server reply.
		 */
		private int page = 1;
		private boolean hasNext = true;

		private UserOrderAdapter() { 
			this.reflesh();
		}

		/**
		 * Ends the pull indicator after a 1-second delay instead of waiting for a task.
		 */
		private void noMore() {
			handler = new Handler();
			handler.postDelayed(runnable, 1000);
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				livOrders.onRefreshComplete();
				// Checks again every second until the list reports it is no longer refreshing.
				if (livOrders.isRefreshing()) {
					handler.postDelayed(this, 1000);
				}
				// The toast appears only after at least one bottom pull, for example at page 3
				// with no next page; a reply for the first page with no more pages shows nothing.
				if (!hasNext && page != 1) {
					mActivity.showToast("没有更多了");
				}
			}
		};

		@Override
		public int getCount() {
			return orders != null ? orders.size() : 0;
		}

		public void add(List<GX_Order> newlist, boolean hasNext) {
			orders.addAll(newlist);
			// The empty view is inflated once and reused; it shows only while no orders are
			// loaded.
			if (orders == null || orders.size() <= 0) {
				if (emptyView == null) {
					emptyView = mInflater.inflate(R.layout.order_empty, null);
					livOrders.setEmptyView(emptyView);
				}
				emptyView.setVisibility(View.VISIBLE);
			} else {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
			notifyDataSetChanged();
			this.hasNext = hasNext;
		}

		@Override
		public GX_Order getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void more() {
			if (!WashApplication.checkNetwork()) {
				mActivity.showToast(getString(R.string.no_net));

			} else {
				if (hasNext) {
					// A bottom pull during a running load is dropped, so page advances only when a
					// task actually starts, for example from 1 to 2.
					if (task == null
							|| task.getStatus() != AsyncTask.Status.RUNNING) { // 异步任务没启动
						page++;
						task = new UserOrderTask();
						task.execute(page);
					}
				} else {
					this.noMore();
				}
			}
		}

		public void reflesh() {
			if (!WashApplication.checkNetwork()) {
				// Without network, the list is cleared and only the indicator is ended; page and
				// hasNext keep their values.
				orders = new ArrayList<GX_Order>();
				this.noMore();
			} else {
				orders = new ArrayList<GX_Order>();
				page = 1;
				hasNext = true;
				// A running load is cancelled so its page is not appended after the reset.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) { // 异步任务正在执行
					task.cancel(true);
				}
				task = new UserOrderTask();
				task.execute(page);
			}
			// Notifies at once so the cleared list shows before new data arrives.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.holder_order, parent,
						false);
				holder = new ViewHolder();
				holder.tevOrderNo = (TextView) convertView
						.findViewById(R.id.tevOrderNo);
				holder.tevStatus = (TextView) convertView
						.findViewById(R.id.tevStatus);
				convertView.setTag(holder);
			}

			GX_Order item = getItem(position);
			holder.tevOrderNo.setText(item.OrderCode + "");
			holder.tevStatus.setText(item.StatusTip);
			return convertView;
		}

	}

	public class ViewHolder {
		public TextView tevOrderNo, tevStatus;
	}

	class UserOrderTask extends AsyncTask<Integer, Void, Response<List<GX_Order>>> {

		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = mActivity.showProgressDialog(getActivity());
		}

		@Override
		protected Response<List<GX_Order>> doInBackground(Integer... params) {
			// Requests page params[0] with a page size of 10 for the current token.
			return APICall.Lanudry_UserOrders(WashApplication.getToken(),
					params[0], 10);
		}

		@Override
		protected void onPostExecute(Response<List<GX_Order>> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Results of a cancelled task are not added.
			if (!this.isCancelled()) {
				if (result != null && result.timeOut) {
					mActivity.showToast(getString(R.string.no_net));
				}
				if (result != null && result.data != null) {
					adapter.add(result.data, result.page.next);
				} else {
					// A null result or missing data is treated as an empty page with no next page,
					// so the empty view can appear.
					adapter.add(new ArrayList<GX_Order>(), false);
				}
			}
			// Runs whether or not the task was cancelled, ending the pull indicator.
			livOrders.onRefreshComplete();
		}
	}

	@Override
	public void onStart() {
		super.onStart();  
		if (Reflesh) {
			Reflesh = false;
			InitView();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be Main.
		this.mActivity = (Main) activity;
	}

}
