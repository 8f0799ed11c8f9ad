package com.zenravik.c;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenravik.c.activity.Main;
import com.zenravik.c.activity.OrderDetail;
import com.zenravik.c.adapter.TariffAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_User;
import com.zenravik.c.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import washserver.WashServer;

/**
 * Runs the app in Robolectric against its own server replacement; AsyncTasks run on real threads
 * and settle() waits until every one has delivered its result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected WashServer server;
	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	@Before
	public void startServer() {
		server = WashServer.start(0);
		APICall.Server = server.url();
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		WashApplication.Session.clear();
		Main.Reflesh = false;
		OrderDetail.Reflesh = false;
		TariffAdapter.Selects = null;
		WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_COMM;
		// Robolectric's clock starts over in every test; the last tap of an earlier one must not count.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper until no background task is left and nothing is due.
	 */
	protected void settle() {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (running.get() == 0) {
					return;
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("background work did not finish");
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Opens the screen that from started last, as the system would.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened", next);
		try {
			return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A tap a second after the last one, as a user would.
	 */
	protected void click(View view) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		view.performClick();
		settle();
	}

	protected void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Answers the open dialog with its button (DialogInterface.BUTTON_POSITIVE or another).
	 */
	protected void answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog is open", dialog);
		dialog.getButton(button).performClick();
		settle();
	}

	protected void confirm() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Main after the guide, on a tab (0 首页, 1 我的订单, 2 个人中心).
	 */
	protected ActivityController<Main> main(int tab) {
		WashApplication.setStorage("IsGuid", "True");
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		settle();
		if (tab > 0) {
			click(((TabHost) main.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(tab));
		}
		return main;
	}

	/**
	 * The screen below comes back to the front after the one it opened closed.
	 */
	protected void reopen(ActivityController<?> below) {
		below.pause().stop().restart().resume();
		settle();
	}

	/**
	 * The class of the screen that from started last.
	 */
	protected static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * A tap on a row of a list or grid, a second after the last tap, once the list is laid out.
	 */
	protected void clickRow(View list, int position) {
		AdapterView<?> rows = (AdapterView<?>) list;
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		settle();
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		rows.performItemClick(row, position, 0);
		settle();
	}

	/**
	 * A finger pulls the list down from its top or up from its end.
	 */
	protected void pull(PullToRefreshListView list, boolean up) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(up ? rows.getCount() - 2 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(list, up ? -60 : 60);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * A finger moves on the view by ten steps of dy, and no frame follows.
	 */
	protected static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy * 10, 0));
	}

	/**
	 * Puts the device where the location stand-in reads its fix.
	 */
	protected static void place(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/**
	 * The stored values of these keys, each ended by |.
	 */
	protected static String stored(String... keys) {
		StringBuilder out = new StringBuilder();
		for (String key : keys) {
			out.append(WashApplication.getStorage(key)).append('|');
		}
		return out.toString();
	}

	/**
	 * Logs a phone in through the server, as the app stores it.
	 */
	protected String login(String phone) {
		GX_User user = APICall.User_NoSecretLogin(phone).data;
		WashApplication.setStorage("Token", user.Token);
		WashApplication.setStorage("Phone", user.Phone);
		return user.Token;
	}

	/**
	 * Every text the view shows, in order.
	 */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
