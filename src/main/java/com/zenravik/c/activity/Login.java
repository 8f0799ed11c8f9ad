/*
 * Signs a user in with a phone number and a one-time secret. The secret button checks the phone,
 * requests a secret through SendSecretTask and starts a 60-second countdown on the button that
 * blocks another request until it ends. The submit text checks both fields and runs LoginTask. A
 * successful login saves Token and Phone, sets Main.Reflesh and closes the screen. The countdown
 * shares timer and startTime between startStopWatch, its ticks and onDestroy.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_User;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class Login extends Base {
	@InjectView(id = R.id.edtPhone)
	EditText edtPhone;

	@InjectView(id = R.id.edtSecret)
	EditText edtSecret;

	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;

	@InjectView(id = R.id.tevOp)
	TextView tevOp;

	@InjectView(id = R.id.bunSecret)
	Button bunSecret;

	private long startTime;

	// 定时 秒s
	private static int timerDuration = 60;

	private SendSecretTask sendSecretTask;

	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Injector.injectInto(this);
		tevTitle.setText("该洗啦");

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Prefills the phone saved by an earlier successful login (see LoginTask), so a returning
		// user only has to request and type a new secret.
		if (!StringUtility.isNullOrEmpty(WashApplication.getStorage("Phone"))) {
			edtPhone.setText(WashApplication.getStorage("Phone"));
		}
		bunSecret.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A repeated tap reported by Utils.isFastDoubleClick is dropped before any check
				// runs, so one quick double tap cannot send two requests.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if (!WashApplication.checkNetwork()) {
					showToast(getString(R.string.no_net));
					return;
				}

				String phone = edtPhone.getText().toString().trim();
				if (StringUtility.isNullOrEmpty(phone)) {
					showToast("请输入手机号码");
					return;
				}

				if (!StringUtility.isMobileNO(phone)) {
					showToast("手机号码不正确");
					return;
				}

				// The request is sent only while the button shows its idle label, which is the
				// same text the countdown restores when it ends. While a countdown runs, taps do
				// nothing.
				if (bunSecret.getText().toString().trim().equals("获取验证码")) {
					startStopWatch();
					sendSecretTask = new SendSecretTask();
					sendSecretTask.execute(phone);
				}

			}
		});

		tevOp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}

				if (!WashApplication.checkNetwork()) {
					showToast(getString(R.string.no_net));
					return;
				}

				String phone = edtPhone.getText().toString().trim();
				if (StringUtility.isNullOrEmpty(phone)) {
					showToast("请输入手机号码");
					return;
				}

				if (!StringUtility.isMobileNO(phone)) {
					showToast("手机号码不正确");
					return;
				}

				String secret = edtSecret.getText().toString();
				if (StringUtility.isNullOrEmpty(secret)) {
					showToast("请输入密码");
					return;
				}

				new LoginTask().execute(phone, secret);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Each call makes a new Timer and resets startTime. The task runs at once and then every 1000
	 * ms on the timer's own thread, and each tick moves to the UI thread because it changes the
	 * button.
	 */
	private void startStopWatch() {
		timer = new Timer();
		startTime = System.currentTimeMillis();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Integer division truncates, so 59 999 ms gives 59. For example, after 23
						// s the else branch shows 60 − 23 = 37 with the seconds suffix, and from
						// 60 s on the timer stops and the idle label returns.
						int passedTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
						if (passedTime >= timerDuration) {
							timer.cancel();
							// The button is enabled again only if the phone field has text at that
							// moment.
							if (edtPhone.getText().toString().length() > 0)
								bunSecret.setEnabled(true);
							bunSecret.setText("获取验证码");
						} else {
							int remainingTime = timerDuration - passedTime;
							bunSecret.setEnabled(false);
							bunSecret.setText(remainingTime + "秒");
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Asks the server to send a secret to the phone in strings[0], then hides the keyboard. A null
	 * result gets an error toast, codes 60001 and 60002 each get their own message, and every
	 * other code shows the sent notice.
	 */
	class SendSecretTask extends AsyncTask<String, Integer, Response<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<String> doInBackground(String... strings) {
			return APICall.User_SendSecret(strings[0]);
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			if (result == null) {
				showToast("出现错误,请联系该洗啦服务平台");
				return;
			}

			if (result.code == 60001) {
				showToast("手机号码不正确");
			} else if (result.code == 60002) {
				showToast("手机号码还未注册");
			} else {
				showToast("动态密码将发送到您的手机，请注意查收。");
			}

		}
	}

	/**
	 * Runs the login call off the UI thread and shows a progress dialog for its whole duration.
	 */
	class LoginTask extends AsyncTask<String, Integer, Response<GX_User>> {
		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = showProgressDialog(Login.this);
		}

		@Override
		protected Response<GX_User> doInBackground(String... strings) {
			return APICall.User_Login(strings[0], strings[1]);
		}

		@Override
		protected void onPostExecute(Response<GX_User> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it also closes when the
			// login fails.
			dialog.dismiss();

			// Only code 200 counts as success. A null result and every other code show the same
			// wrong-phone-or-secret message and leave the screen open.
			if (result == null || result.code != 200) {
				showToast("手机或者密码错误,请重新输入");
				return;
			}
			
			WashApplication.setStorage("Token", result.data.Token);
			WashApplication.setStorage("Phone", result.data.Phone);
			
			// Main.onStart passes this flag on to its three tab fragments when the user returns
			// there.
			Main.Reflesh = true;			
			finish();
		}
	}

}
