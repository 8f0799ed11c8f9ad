/*
 * Drives the app's entry flow through Robolectric: the first-run guide, the tab bar, back-to-exit
 * timing, version prompts, stored location, the home banner and buttons, two plain title screens
 * and text-message splitting. Each test starts activities through the inherited helpers and lets
 * the main looper run with settle. It then reads what was started, stored, toasted or shown in a
 * dialog. Fields of the inherited server object are set before main(0), because the assertions
 * right after start already expect those values.
 */
package com.zenravik.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zenravik.c.activity.AboutActivity;
import com.zenravik.c.activity.Exponential;
import com.zenravik.c.activity.Guide;
import com.zenravik.c.activity.Main;
import com.zenravik.c.activity.ShopList;
import com.zenravik.c.activity.ShopNear;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.fragment.Main_Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.ExecutorService;

public class MainJobsTest extends Harness {

	/**
	 * Sends only the key-down half of a back press; the exit-timing test counts each call as one
	 * press.
	 */
	private void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void firstRunShowsGuideThenMainWithItsTabs() {
		// On a first launch Main hands over to Guide, and follow returns the screen it started.
		Main first = Robolectric.buildActivity(Main.class).setup().get();
		settle();
		Guide guide = follow(first);
		click(guide, R.id.tevStart);
		// Pressing start records the guide flag, then Guide finishes and starts Main again.
		assertEquals("True", WashApplication.getStorage("IsGuid"));
		assertTrue(guide.isFinishing());
		Main main = follow(guide);
		// The three tab labels read home, my orders and personal center, in that order.
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("首页\n我的订单\n个人中心\n", texts(tabs.getTabWidget()));
	}

	@Test
	public void guideClosesWhenItsThreePagesLoopPastTheLast() {
		Guide guide = follow(Robolectric.buildActivity(Main.class).setup().get());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.lvpImages);
		assertEquals(3, pages.getAdapter().getCount());
		// Moving forward to pages 1 and 2 keeps the guide open; only the swipe from the last page
		// back to 0 stores the flag and finishes.
		pages.setCurrentItem(1, true);
		pages.setCurrentItem(2, true);
		assertFalse(guide.isFinishing());
		pages.setCurrentItem(0, true);
		assertEquals("True", WashApplication.getStorage("IsGuid"));
		assertTrue(guide.isFinishing());
		assertEquals(Main.class.getName(), opened(guide));
	}

	@Test
	public void tabsShowTheirPicturesAndBackTwiceWithin2sClosesEveryScreen() throws Exception {
		Main main = main(0).get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Each tab's icon must come from its own selector drawable, matched by resource id in tab
		// order.
		int[] pictures = {R.drawable.selector_main_home, R.drawable.selector_main_order, R.drawable.selector_main_more};
		for (int i = 0; i < 3; i++) {
			ImageView img = (ImageView) tabs.getTabWidget().getChildAt(i).findViewById(R.id.img);
			assertEquals(pictures[i], shadowOf(img.getDrawable()).getCreatedFromResId());
		}
		click(tabs.getTabWidget().getChildAt(2));
		assertEquals("个人中心", tabs.getCurrentTabTag());
		// The about screen is opened so that the final exit can be seen to close screens above
		// Main too.
		click(main, R.id.about);
		Activity about = follow(main);
		// The first back only warns; 2100 ms later the 2 s window has passed, so the second back
		// warns again instead of exiting, giving 2 toasts.
		back(main);
		assertEquals("再按一次退出程序", toast());
		ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// This third back comes within 2 s of the second, so Main and the about screen both
		// finish.
		back(main);
		assertTrue(main.isFinishing() && about.isFinishing());
	}

	@Test
	public void versionCheckOffersTheNewerVersion() {
		// Set before start so that the version check run by Main sees 1.1.
		server.version = "1.1";
		Main main = main(0).get();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本 新版本：1.1", dialog.getTitle() + " " + dialog.getMessage());
		assertTrue(dialog.isCancelable());
		// Accepting starts an ACTION_VIEW intent on the server's download URL.
		confirm();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + server.downUrl, download.getAction() + " " + download.getDataString());
	}

	@Test
	public void versionCheckForcesAnUpdateOrExitAndDropsAStaleToken() {
		// With a minimum version also set, the stored token is cleared to an empty string as soon
		// as Main starts.
		server.version = "1.2";
		server.minVersion = "1.1";
		WashApplication.setStorage("Token", "stale");
		Main main = main(0).get();
		assertEquals("", WashApplication.getToken());
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		// Declining the forced update finishes Main; the second launch checks that accepting also
		// finishes it, after opening the download.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		main = main(0).get();
		confirm();
		assertEquals(server.downUrl, shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void locatingOnStartStoresTheCityAndAddressOfTheFix() {
		// place sets the location fix before start; in the expected string each stored value is
		// followed by |, empty ones included.
		place(30.2780, 120.1390);
		main(0);
		assertEquals("杭州市西湖区文三路100号|30.278|120.139|1|杭州|400-800-1234|",
				stored("Address", "Lat", "Lng", "CityId", "CityName", "ServicePhone"));
		// The city id is also held in the in-memory session as an int.
		assertEquals(1, WashApplication.Session.get("CityId"));
	}

	@Test
	public void locatingAsksOncePerSessionAndKeepsAStoredAddress() {
		// Without a fix the first start stores no address or city but still stores the service
		// phone; a fix placed afterwards is ignored because this session has already located.
		main(0);
		assertEquals("||400-800-1234|", stored("Address", "CityId", "ServicePhone"));
		place(30.2780, 120.1390);
		main(0);
		assertEquals("||", stored("Address", "CityId"));

		// Clearing the session allows another attempt, but an address already in storage is kept
		// while the service phone is refreshed from the server.
		WashApplication.Session.clear();
		WashApplication.setStorage("Address", "我家");
		server.servicePhone = "400-000-0000";
		main(0);
		assertEquals("我家||400-000-0000|", stored("Address", "CityId", "ServicePhone"));
	}

	@Test
	public void homeBannerTurnsByItselfAndLoopsAndItsPicturesOpenTheirScreens() throws Exception {
		ActivityController<Main> controller = main(0);
		Main main = controller.get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vipBanner);
		// From page 2 the banner wraps to 0 and then goes on to 1, so it loops instead of stopping
		// at the end.
		banner.setCurrentItem(2);
		settle();
		assertEquals(0, nextPage(banner));
		assertEquals(1, nextPage(banner));

		click(main, R.id.imvWash);
		assertEquals(ShopList.class.getName(), opened(main));
		click(main, R.id.imvOrder);
		assertEquals(ShopNear.class.getName(), opened(main));
		click(main, R.id.imvExponent);
		// The call button dials the service phone that was stored at start.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:400-800-1234", call.getAction() + " " + call.getDataString());
		// The home fragment's executor, reached through its static instance, must be shut down
		// once the screen is destroyed.
		controller.pause().stop().destroy();
		assertTrue(ReflectionHelpers.<ExecutorService>getField(Main_Home.instance, "scheduledExecutorService").isShutdown());
	}

	/** Waits up to 5 s for the banner to turn a page. */
	private int nextPage(ViewPager banner) throws InterruptedException {
		// Real sleeps are used because the turn is scheduled by the fragment's executor rather
		// than by the idle main looper; each pass idles the looper so a posted page change runs.
		// 100 passes of 50 ms give the 5 s limit, and the current page is returned even if it
		// never changed.
		int from = banner.getCurrentItem();
		for (int i = 0; i < 100 && banner.getCurrentItem() == from; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return banner.getCurrentItem();
	}

	@Test
	public void homeWithoutNetworkOrServicePhoneOpensNothing() throws Exception {
		// With no active network the home buttons fail their network check.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Main main = main(0).get();
		for (int id : new int[] {R.id.imvWash, R.id.imvOrder, R.id.imvExponent}) {
			click(main, id);
		}
		// Three taps give only two toasts, the last being the weak-network message, and no screen
		// or dial is started.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("网络不给力，稍后再试！", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void plainScreensShowTheirTitleAndBackCloses() {
		Context app = RuntimeEnvironment.getApplication();
		Activity about = start(AboutActivity.class, new Intent(app, AboutActivity.class));
		Activity exponential = start(Exponential.class, new Intent(app, Exponential.class));
		assertEquals("关于我们 洗衣指数", text(about, R.id.tevTitle) + " " + text(exponential, R.id.tevTitle));
		// Each screen's back image finishes it directly.
		click(about, R.id.imgBack);
		click(exponential, R.id.imgBack);
		assertTrue(about.isFinishing() && exponential.isFinishing());
	}

	@Test
	public void smsGoesInPartsWithWholeAmountsWithoutTheirZeros() throws Exception {
		// The device's SMS service, which Robolectric lacks.
		Class<? extends IInterface> sms = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		// The proxy answers asBinder with a new Binder, int methods with 1, boolean methods with
		// false and every other method with null, so SmsManager has a service to call.
		ShadowServiceManager.addBinderService("isms", sms, (IInterface) Proxy.newProxyInstance(sms.getClassLoader(),
				new Class<?>[] {sms}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
		// The 80-character tail makes the text too long to go as a single message.
		String tail = "。".repeat(80);
		// SMS is expected to write 12.0 and 12.00 as 12 and to keep 12.05 as it is.
		start(AboutActivity.class, null).SMS("13800138000", "订单金额12.0元，已付12.00元，另付12.05元" + tail);
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals(2, sent.getParts().size());
		// Joined back together, the parts give the whole rewritten text, so the split loses
		// nothing.
		assertEquals("订单金额12元，已付12元，另付12.05元" + tail, String.join("", sent.getParts()));
	}
}
