/*
 * Reads the installed version name, sends it with the stored token on a background task, and
 * handles the answer on the main thread. A Relogin answer clears the stored token. An Update
 * answer opens a dialog whose positive button opens DownUrl in a viewer. When Force is set, that
 * button also finishes every tracked screen, and the dialog cannot be dismissed.
 */
package com.zenravik.c.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.model.GX_ClientCheck;

/**
 * Asks the server whether the installed version is current.
 */
public class ClientCheck {

	private Activity activity;

	public ClientCheck(Activity activity) {
		this.activity = activity;
	}

	public void check() {
		String version;
		try {
			// If the package entry is not found, the check ends quietly and no request is sent.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		new CheckTask().execute(version);
	}

	class CheckTask extends AsyncTask<String, Void, Response<GX_ClientCheck>> {

		@Override
		protected Response<GX_ClientCheck> doInBackground(String... params) {
			return APICall.Main_ClientCheck(WashApplication.getToken(), params[0]);
		}

		@Override
		protected void onPostExecute(Response<GX_ClientCheck> result) {
			super.onPostExecute(result);
			// Stops on a failure or timeout, and also when the activity is finishing, since the
			// dialog needs a live activity to show in.
			if (result == null || result.data == null || activity.isFinishing()) {
				return;
			}
			final GX_ClientCheck check = result.data;
			if (check.Relogin) {
				// Runs before the update test, so the token is cleared even when no update is
				// offered.
				WashApplication.setStorage("Token", "");
			}
			if (!check.Update) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本")
					.setMessage("新版本：" + check.Version)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download link opens first. With Force set, appExit then finishes
							// every tracked screen, including the one that owns this dialog.
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(check.DownUrl)));
							if (check.Force) {
								WashApplication.appExit();
							}
						}
					});
			// A forced update leaves no way on but updating or leaving the app.
			if (check.Force) {
				builder.setCancelable(false).setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						WashApplication.appExit();
					}
				});
			} else {
				builder.setNegativeButton("以后再说", null);
			}
			builder.show();
		}
	}
}
