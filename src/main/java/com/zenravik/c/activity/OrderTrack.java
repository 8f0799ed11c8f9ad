/*
 * Order tracking screen: onCreate sets the title and back button and starts UserOrderTask, which
 * asks the server for the user's orders with arguments 1 and 1. On a timeout a no-network toast is
 * shown; otherwise the first returned order is kept in Order.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_Order;

import java.util.List;

public class OrderTrack extends Base {

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	/**
	 * Stays null on a null response, null data or an empty list.
	 */
	private GX_Order Order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_track);
		Injector.injectInto(this);

		tevTitle.setText("订单追踪");

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new UserOrderTask().execute();
	}

	class UserOrderTask extends
			AsyncTask<Integer, Void, Response<List<GX_Order>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<List<GX_Order>> doInBackground(Integer... params) {
			return APICall.Lanudry_UserOrders(WashApplication.getToken(), 1, 1);
		}

		@Override
		protected void onPostExecute(Response<List<GX_Order>> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The timeout flag is checked before data, so a timed-out response never sets
				// Order.
				if (result.timeOut) {
					showToast(getString(R.string.no_net));
				} else {
					if (result.data != null) {
						if (result.data.size() > 0) {
							Order = result.data.get(0);
						}
					}
				}
			}
		}
	}

}
