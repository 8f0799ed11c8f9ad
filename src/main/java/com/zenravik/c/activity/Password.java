/*
 * Lets the user set a new password by typing it twice. Both entries are checked on the main
 * thread, and then FixSecretTask sends the new value with the stored token in the background. The
 * result is shown as a toast, and the screen closes only when the server accepts the change.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

/**
 * 修改密码
 */
public class Password extends Base {

	@InjectView(id = R.id.imgBack)
	ImageView imgBack;
	@InjectView(id = R.id.tevTitle)
	TextView tevTitle;
	@InjectView(id = R.id.edtPassword1)
	EditText edtPassword1;
	@InjectView(id = R.id.edtPassword2)
	EditText edtPassword2;
	@InjectView(id = R.id.tevOp)
	TextView tevOp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		Injector.injectInto(this);

		tevTitle.setText("修改密码");

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tevOp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The double-tap guard stops a quick second tap from starting a second
				// FixSecretTask while the first is still running.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				if (!WashApplication.checkNetwork()) {
					showToast(getString(R.string.no_net));
					return;
				}

				// Both fields are trimmed before the checks, so outer spaces are neither counted
				// nor sent; for example "  abc " becomes "abc", which is 3 characters and fails
				// the 4-character minimum.
				String str1 = edtPassword1.getText().toString().trim();
				if (StringUtility.isNullOrEmpty(str1)) {
					showToast("请输入新密码");
					return;
				}

				if (str1.length() < 4) {
					showToast("请输入至少4位的密码");
					return;
				}

				String str2 = edtPassword2.getText().toString().trim();
				// str1 is already known to be non-empty here, so this check also rejects an empty
				// confirmation field.
				if (!str1.equals(str2)) {
					showToast("重复密码不一致");
					return;
				}

				new FixSecretTask().execute(str1);
			}
		});
	}

	/**
	 * 业务请求
	 */
	class FixSecretTask extends AsyncTask<String, Integer, Response<String>> {

		private CustomProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = showProgressDialog(Password.this);
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			// This runs off the UI thread, and params[0] is the validated password passed to
			// execute.
			return APICall.User_SetFixSecret(WashApplication.getToken(),
					params[0]);
		}

		@Override
		protected void onPostExecute(final Response<String> result) {
			super.onPostExecute(result);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// A null result means no response came back at all; a response with any code other
			// than 200 counts as a failed change.
			if (result == null)
				showToast("出现错误,请联系该洗啦服务平台");
			else {
				if (result.code == 200) {
					showToast("密码修改成功");
					// The activity closes only on success, so after a failure the user can edit
					// the fields and try again.
					finish();
				}else
					showToast("密码修改失败");
			}

			dialog.dismiss();
		}
	}
}
