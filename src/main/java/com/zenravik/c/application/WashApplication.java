/*
 * Holds app-wide state behind static methods. That state is the Application instance set in
 * onCreate, a per-run Session map, string settings in the private preferences file wash, and a
 * list of activities kept through addActivity and finishActivity. The preference, network and
 * footer helpers read instance, so they fail before onCreate has run. onCreate also installs
 * ErrorRecorder ahead of the existing uncaught-exception handler, so a crash is written to the
 * error table before the earlier handler sees it.
 */
package com.zenravik.c.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.TextView;

import com.zenravik.c.activity.Main;
import com.zenravik.c.database.ErrorDao;
import com.zenravik.c.model.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WashApplication extends Application {

	private static WashApplication instance;

	/**
	 * Values kept for this run only, e.g. "Location" once the device was located and "CityId".
	 */
	public static Map<String, Object> Session = new HashMap<String, Object>();

	/**
	 * appExit and backMain loop over a copy of this list, so it may change while screens are
	 * finishing.
	 */
	private static List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Skips wrapping when an ErrorRecorder is already installed, so a second onCreate in the
		// same process does not record each crash twice.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorRecorder)) {
			Thread.setDefaultUncaughtExceptionHandler(new ErrorRecorder(Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	public static WashApplication getInstance() {
		return instance;
	}

	private static SharedPreferences preferences() {
		return instance.getSharedPreferences("wash", Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, or "" when none is stored.
	 */
	public static String getStorage(String key) {
		return preferences().getString(key, "");
	}

	public static void setStorage(String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		preferences().edit().putString(key, value).commit();
	}

	public static String getToken() {
		return getStorage("Token");
	}

	public static boolean checkNetwork() {
		ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network, the info is null and the result is offline.
		return info != null && info.isConnected();
	}

	/**
	 * A centred text for a list's footer.
	 */
	public static TextView getEmpty() {
		TextView tev = new TextView(instance);
		tev.setGravity(Gravity.CENTER);
		// These are raw pixels, not density-scaled: 30 above and 30 below.
		tev.setPadding(0, 30, 0, 30);
		return tev;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void finishActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void appExit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * Finishes every open screen but Main.
	 */
	public static void backMain() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!(activity instanceof Main)) {
				activity.finish();
			}
		}
	}

	/**
	 * Records an uncaught exception in the error table, then hands it on.
	 */
	static class ErrorRecorder implements Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler next;

		ErrorRecorder(Thread.UncaughtExceptionHandler next) {
			this.next = next;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			// Writes the row on the crashing thread before passing the exception on, because the
			// next handler may end the process.
			new ErrorDao(instance).insert(new ErrorInfo(ex.toString(), trace.toString()));
			// Null when no handler was installed before; the exception then goes no further.
			if (next != null) {
				next.uncaughtException(thread, ex);
			}
		}
	}
}
