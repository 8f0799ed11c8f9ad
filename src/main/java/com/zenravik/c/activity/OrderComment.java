/*
 * Lets the user rate an order and comment on it. The rating bar keeps Score up to date, and the op
 * text sends the score, the comment and the OrderId extra through CommentTask. On success it flags
 * OrderDetail and Main to refresh and closes the screen.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.utility.Utils;

public class OrderComment extends Base {
	@InjectExtra(key = "OrderId")
	private long OrderId;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevOp)
	TextView tevOp;

	@InjectView(id = R.id.edtComment)
	EditText edtComment;

	@InjectView(id = R.id.raBScore)
	RatingBar raBScore;

	/**
	 * Score starts at 4 until the user moves the bar, and the int cast drops any fraction: a
	 * rating of 3.5 sends 3.
	 */
	private int Score = 4;
	private RatingBar.OnRatingBarChangeListener rbLis = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			Score = (int) raBScore.getRating();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		Injector.injectInto(this);

		tevTitle.setText("订单评论");

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		raBScore.setOnRatingBarChangeListener(rbLis);

		tevOp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No text check is made here, so an empty comment is sent together with the score.
				if (!Utils.isFastDoubleClick()) {
					if (!WashApplication.checkNetwork()) {
						showToast(getString(R.string.no_net));
						return;
					}

					CommentTask task = new CommentTask();
					task.execute(edtComment.getText().toString());
				}
			}
		});
	}

	class CommentTask extends AsyncTask<String, Void, Response<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<String> doInBackground(String... strings) {
			return APICall.Lanudry_CommentNew(WashApplication.getToken(),
					OrderId, Score, strings[0]);
		}

		/**
		 * Success means a non-null result with data. Otherwise nothing is shown and the screen
		 * stays open. No progress dialog is used, so the user sees no sign that the call is
		 * running.
		 */
		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			if (result != null && result.data != null) {
				OrderDetail.Reflesh = true;
				Main.Reflesh = true;

				showToast("评论成功");
				finish();
			}
		}
	}
}
