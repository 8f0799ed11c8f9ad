/*
 * Robolectric tests of the shop-finding screens: the shop list near a stored or searched address,
 * the city picker and its letter bar, the nearby-shops screen, the logo loader and the screen
 * shown without a location fix. Most tests start Main with a set position and follow the screen a
 * home picture opens. Others start a screen directly after putting storage values or a server
 * address in place. Lists are checked through rows(), which renders every adapter position into
 * one string, so a single assertEquals covers the contents and the order of a whole list.
 */
package com.zenravik.c;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenravik.c.activity.City;
import com.zenravik.c.activity.Main;
import com.zenravik.c.activity.ShopList;
import com.zenravik.c.activity.ShopNear;
import com.zenravik.c.activity.ShopTariff;
import com.zenravik.c.api.APICall;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.utility.AsyncImageLoader2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


public class ShopsTest extends Harness {

	/**
	 * Four shops in order of growing distance, each row's texts ended by a newline and the row by
	 * |. Only the first has a discount line. Two tests that start from the same position expect
	 * exactly this string.
	 */
	private static final String NEAR_WENSAN = "洁净洗衣(文三店)\n杭州市西湖区文三路120号\n309.0米\n上门收送\n8.5折\n"
			+ "|蓝天洗衣(翠苑店)\n杭州市西湖区文二西路20号\n1164.0米\n上门收送\n"
			+ "|快洁洗衣(黄龙店)\n杭州市西湖区黄龙路5号\n1777.0米\n电话预约\n"
			+ "|白鸽洗衣(古荡店)\n杭州市西湖区古墩路66号\n2767.0米\n电话预约\n|";

	/** Starts the app at 文三新村 and opens the home picture's screen. */
	private <T extends Activity> T fromHome(int picture) throws InterruptedException {
		// The position is set before Main starts, so the screens opened later find it.
		place(30.2780, 120.1390);
		WashApplication.setStorage("IsGuid", "True");
		Main main = start(Main.class, null);
		click(main, picture);
		// T is inferred from the caller's variable, so a screen of another type fails with
		// ClassCastException at the caller, not here.
		return follow(main);
	}

	/** Every row the list's adapter holds, as shown, each ended by |. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// getView with a null convert view builds a fresh row for each position, so rows scrolled
		// out of sight are included, unlike the ListView's children.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list))).append('|');
		}
		return out.toString();
	}

	private void touch(View bar, int action, int letter) {
		// The bar is split into 27 equal bands, and y lands 2 px inside band number letter. With a
		// height of 540, letter 14 gives 14*540/27+2 = 282. Multiplying before dividing keeps the
		// integer result exact. The later assertions show band 0 is the hot section and band 14 is
		// N, so A is band 1.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, letter * bar.getHeight() / 27 + 2, 0));
		// Scrolls and visibility changes posted by the touch handler run here, before the caller
		// asserts.
		settle();
	}

	@Test
	public void shopListShowsShopsNearTheStoredThenTheSearchedAddress() throws Exception {
		ShopList list = fromHome(R.id.imvWash);
		assertEquals("查找店铺", text(list, R.id.tevTitle));
		assertEquals("杭州", text(list, R.id.tevCity));
		assertEquals("杭州市西湖区文三路100号", text(list, R.id.edtAddress));
		ListView shops = (ListView) list.findViewById(R.id.livShops);
		assertEquals(NEAR_WENSAN, rows(shops));

		// A search replaces the typed text with the found address, stores it with its coordinates
		// and re-sorts the list by distance from the new point.
		type(list, R.id.edtAddress, "翠苑");
		click(list, R.id.iv_search);
		assertEquals("杭州市西湖区文二西路8号", text(list, R.id.edtAddress));
		assertEquals("杭州市西湖区文二西路8号|30.282|120.128|", stored("Address", "Lat", "Lng"));
		assertTrue(rows(shops).startsWith("蓝天洗衣(翠苑店)\n杭州市西湖区文二西路20号\n385.0米\n上门收送\n|洁净洗衣(文三店)\n"));
	}

	@Test
	public void shopListSendsOnlyAnAddressAndActsOnATapByStatus() throws Exception {
		// City and coordinates are put in storage directly, with no Address, so the later check
		// that an untouched field stores nothing starts from an empty value.
		WashApplication.setStorage("CityId", "1");
		WashApplication.setStorage("Lat", "30.2780");
		WashApplication.setStorage("Lng", "120.1390");
		ShopList list = start(ShopList.class, new Intent(getInstrumentation().getTargetContext(), ShopList.class));
		ListView shops = (ListView) list.findViewById(R.id.livShops);
		// Positions 2 and 3 are shops whose status images differ. Position 2 asks for a phone
		// booking and position 3 is paused.
		View audit = shops.getAdapter().getView(2, null, shops), pause = shops.getAdapter().getView(3, null, shops);
		assertEquals(R.drawable.go2, shadowOf(audit.findViewById(R.id.imvStatus).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.go3, shadowOf(pause.findViewById(R.id.imvStatus).getBackground()).getCreatedFromResId());

		clickRow(shops, 2);
		assertEquals("确定电话预约吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Intent call = shadowOf(list).getNextStartedActivity();
		// Confirming the dialog places a call to the shop's number rather than opening its tariff.
		assertEquals(Intent.ACTION_CALL + " tel:0571-88880003", call.getAction() + " " + call.getDataString());
		clickRow(shops, 3);
		assertEquals("该店铺已暂停服务", toast());
		clickRow(shops, 0);
		Intent tariff = shadowOf(list).getNextStartedActivity();
		// An open shop at position 0 passes its id, name and discount to the tariff screen.
		assertEquals(ShopTariff.class.getName() + " 1 洁净洗衣(文三店) 8.5", tariff.getComponent().getClassName() + " "
				+ tariff.getIntExtra("ShopId", 0) + " " + tariff.getStringExtra("ShopName") + " " + tariff.getDoubleExtra("Discount", 0));

		EditText address = (EditText) list.findViewById(R.id.edtAddress);
		// Sending the unchanged, empty field leaves stored Address empty.
		address.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle();
		assertEquals("", WashApplication.getStorage("Address"));
		type(list, R.id.edtAddress, "无此小区");
		address.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle();
		// An unknown place name empties the list and shows the empty view.
		assertEquals(0, shops.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tevEmpty).getVisibility());
	}

	@Test
	public void cityListsHotThenLettersJumpsByLetterAndStoresTheTappedCity() throws Exception {
		ShopList list = fromHome(R.id.imvWash);
		click(list, R.id.tevCity);
		City city = follow(list);
		// The letter bar is built when the window gains focus, so the test sends that call itself.
		city.onWindowFocusChanged(true);
		assertEquals("选择城市", text(city, R.id.tevTitle));
		ListView cities = (ListView) city.findViewById(R.id.livCity);
		// The hot section comes first. After it, each letter group has its header only on its
		// first row.
		assertEquals("热\n杭州市\n|上海市\n|B\n北京市\n|H\n杭州市\n|N\n宁波市\n|南京市\n|S\n上海市\n|苏州市\n|", rows(cities));
		LinearLayout bar = (LinearLayout) city.findViewById(R.id.lilIndex);
		touch(bar, MotionEvent.ACTION_DOWN, 14);
		assertEquals("N" + View.VISIBLE, text(city, R.id.tvLetter) + city.findViewById(R.id.tvLetter).getVisibility());
		// The touch scrolls the list to the N group.
		assertTrue(cities.getFirstVisiblePosition() > 0);
		touch(bar, MotionEvent.ACTION_UP, 14);
		assertEquals(View.INVISIBLE, city.findViewById(R.id.tvLetter).getVisibility());

		// getChildAt counts only visible children, so position 4, the first row of the N group, is
		// offset by the first visible position.
		View ningbo = cities.getChildAt(4 - cities.getFirstVisiblePosition());
		click(ningbo.findViewById(R.id.tevCityName));
		// Picking a city stores its id and name, clears the address and zeroes the coordinates.
		assertEquals("4|宁波||0|0|", stored("CityId", "CityName", "Address", "Lat", "Lng"));
		assertTrue(city.isFinishing());
		// Runs ShopList's onStart again, as on a return from the picker, so it reloads from the
		// new storage.
		getInstrumentation().callActivityOnStart(list);
		settle();
		assertEquals("宁波|", text(list, R.id.tevCity) + "|" + text(list, R.id.edtAddress));
		assertEquals(0, ((ListView) list.findViewById(R.id.livShops)).getAdapter().getCount());
	}

	@Test
	public void cityLetterBarKeepsOneSetOfLettersAndJumpsToTheFirstCityOfALetter() {
		// With the server unreachable no cities load, and the touch below shows no letter.
		APICall.Server = "http://localhost:1";
		City unloaded = start(City.class, new Intent(getInstrumentation().getTargetContext(), City.class));
		unloaded.onWindowFocusChanged(true);
		touch(unloaded.findViewById(R.id.lilIndex), MotionEvent.ACTION_DOWN, 14);
		assertEquals(View.INVISIBLE, unloaded.findViewById(R.id.tvLetter).getVisibility());
		APICall.Server = server.url();
		City city = start(City.class, new Intent(getInstrumentation().getTargetContext(), City.class));
		// Focus gained, lost and gained again must not add a second set of letters, which the
		// child count of 27 checks.
		city.onWindowFocusChanged(true);
		city.onWindowFocusChanged(false);
		city.onWindowFocusChanged(true);
		LinearLayout bar = (LinearLayout) city.findViewById(R.id.lilIndex);
		assertEquals(27, bar.getChildCount());
		ListView cities = (ListView) city.findViewById(R.id.livCity);
		touch(bar, MotionEvent.ACTION_DOWN, 19);
		// Moving back to band 0 shows the hot letter and scrolls the list to the top.
		touch(bar, MotionEvent.ACTION_MOVE, 0);
		assertEquals("热", text(city, R.id.tvLetter));
		assertEquals(0, cities.getFirstVisiblePosition());
	}

	@Test
	public void shopNearListsTheShopsAroundTheDeviceAndOpensAnOnlineOne() throws Exception {
		ShopNear near = fromHome(R.id.imvOrder);
		assertEquals("附近店铺", text(near, R.id.tevTitle));
		// This second screen is destroyed before settle runs its posted fix, so its list must stay
		// empty.
		ActivityController<ShopNear> left = Robolectric.buildActivity(ShopNear.class).create().start().resume();
		left.pause().stop().destroy();
		settle();
		assertEquals(0, ((ListView) left.get().findViewById(R.id.livShops)).getAdapter().getCount());
		ListView shops = (ListView) near.findViewById(R.id.livShops);
		assertEquals(NEAR_WENSAN, rows(shops));
		clickRow(shops, 1);
		Intent tariff = shadowOf(near).getNextStartedActivity();
		assertEquals("2 蓝天洗衣(翠苑店)", tariff.getIntExtra("ShopId", 0) + " " + tariff.getStringExtra("ShopName"));
	}

	@Test
	public void shopLogoGoesOnlyToTheRowStillShowingIt() throws Exception {
		ImageView row = new ImageView(getInstrumentation().getTargetContext());
		row.setImageResource(R.drawable.location_no);
		AsyncImageLoader2 loader = new AsyncImageLoader2();
		String logo = server.url() + "/img/logo.png";
		row.setTag(logo);
		loader.loadDrawable(logo, row);
		// The tag now differs from the logo URL the load was started with.
		row.setTag(server.url() + "/img/photo.png"); // the row now shows another shop
		// Polls up to 100 times at 50 ms, about 5 s, until the download reaches the cache. The
		// extra sleep and the idle let any result posted to the main thread run before the check.
		for (int i = 0; i < 100 && !loader.imageCache.containsKey(logo); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// The placeholder stays because the row's tag no longer matches the loaded URL.
		assertEquals(R.drawable.location_no, shadowOf(row.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shopNearWithoutAFixShowsTheFooter() {
		// No position is placed, so the fix fails and the list shows its footer row instead of
		// shops.
		Activity near = start(ShopNear.class, new Intent(getInstrumentation().getTargetContext(), ShopNear.class));
		assertEquals("定位中...", toast());
		assertEquals("定位失败,请开启定位\n|", rows((ListView) near.findViewById(R.id.livShops)));
	}
}
