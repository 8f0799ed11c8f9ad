/*
 * Exercises shopping for a wash. In ShopTariff the tests pick clothes by kind and group, with the
 * counts held in TariffAdapter.Selects. They also cover the shop detail with its paged comments
 * and OrderCreate's checks and submission, including from the cart. Tests open screens through
 * shop and start, tap + and − in the latest tariff dialog and confirm it. They then read back
 * labels and totals, and the orders the API holds afterwards. Selects is static, so its picks
 * carry over between screens until a new shop is opened, which starts with it empty.
 */
package com.zenravik.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenravik.c.activity.*;
import com.zenravik.c.adapter.TariffAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_OrderDetail;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class ShopOrderTest extends Harness {

	/** ShopTariff as ShopList and ShopNear open it for an online shop. */
	private ShopTariff shop(int id, String name, double discount) {
		// ShopName becomes the title and Discount the badge; a discount of 0 hides the badge.
		return start(ShopTariff.class, new Intent().putExtra("ShopId", id).putExtra("ShopName", name).putExtra("Discount", discount));
	}

	/** Lets the next frame lay the screen out. */
	private void frame() {
		// The clock is moved a whole second so anything waiting for the next frame is due when the
		// looper settles.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		settle();
	}

	private ListView tariffs() {
		// Reads the list from whichever dialog opened last, so taps must come while the tariff
		// dialog is the latest one.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.livTariff);
	}

	/** Taps + or − (button) on these rows of the open tariff dialog. */
	private void tap(int button, int... rows) {
		// Rows are clicked in the order given, so a repeated row number taps that row again.
		for (int row : rows)
			click(tariffs().getChildAt(row).findViewById(button));
	}

	/** Touches the view at its middle and moves by (dx, dy), as a finger through the window. */
	private void drag(Activity a, View v, int dx, int dy) {
		// The touch starts at the view's centre in window coordinates, because the events go to
		// the activity's window.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves 10 ms apart step by dx*i/20 in whole pixels, e.g. dx −100 gives −5, −10 …
		// −100, and the up event lands on the full offset.
		for (int i = 1; i <= 20; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		frame();
	}

	/** Pulls the comments up from their end or down from their start (null: no pull) and counts them. */
	private int comments(ShopDetail d, Boolean up) {
		PullToRefreshListView v = (PullToRefreshListView) d.findViewById(R.id.livComments);
		if (up != null) {
			pull(v, up);
		}
		ListView list = v.getRefreshableView();
		// The pull list's header and footer rows are subtracted so that only comments are counted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String opened(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Returns, e.g., ShopDetail1 for a ShopDetail intent carrying ShopId 1, after checking the
		// started class.
		return type.getSimpleName() + next.getIntExtra("ShopId", 0);
	}

	@Test
	public void pickClothesAtAShop() throws Exception {
		// A discount of 8.5 shows on the badge as 8.5折, and before any pick the action reads
		// direct booking.
		ShopTariff s = shop(1, "洁净洗衣(文三店)", 8.5);
		assertEquals("洁净洗衣(文三店)", text(s, R.id.tevTitle));
		assertEquals("8.5折", text(s, R.id.tevDiscount));
		assertEquals("直接预约", text(s, R.id.tevOp));
		assertEquals("干洗\n水洗\n皮具护理\n", texts(s.findViewById(R.id.livKinds)));
		assertEquals("上衣\n¥10-¥35\n裤装\n¥15\n", texts(s.findViewById(R.id.grvGroups)));
		clickRow(s.findViewById(R.id.grvGroups), 0);
		// Row 0 is tapped twice and row 1 once, while minus on row 2 at 0 leaves it at 0; only the
		// two picked tariffs enter Selects.
		tap(R.id.imvPlus, 0, 0, 1);
		tap(R.id.imvMinus, 2);
		assertEquals("衬衫\n¥10.0\n2\n西装上衣\n¥25.0\n1\n羽绒服\n¥35.0\n0\n", texts(tariffs()));
		assertEquals(2, TariffAdapter.Selects.size());
		confirm();
		// 38.25 is (2 × 10 + 25) × 0.85 = 45 × 0.85, for 3 pieces.
		assertEquals("3件衣物,合计38.25元(8.5折)", text(s, R.id.tevOp));
		// The picked count of 3 shows against the first kind and the first group.
		assertEquals("干洗\n3\n水洗\n皮具护理\n", texts(s.findViewById(R.id.livKinds)));
		assertEquals("3\n上衣\n¥10-¥35\n裤装\n¥15\n", texts(s.findViewById(R.id.grvGroups)));
		clickRow(s.findViewById(R.id.livKinds), 1);
		assertEquals("床品\n¥12.5-¥20\n窗帘\n暂无价格\n", texts(s.findViewById(R.id.grvGroups)));
		clickRow(s.findViewById(R.id.livKinds), 2);
		assertEquals("无衣物", text(s, R.id.tevEmpty));
		// Port 1 on localhost takes no connection, so the groups shown after this cannot have been
		// fetched again.
		APICall.Server = "http://localhost:1"; // a kind seen before comes from the cache
		clickRow(s.findViewById(R.id.livKinds), 0);
		assertEquals("", text(s, R.id.tevEmpty));
		assertEquals("3\n上衣\n¥10-¥35\n裤装\n¥15\n", texts(s.findViewById(R.id.grvGroups)));
		// The shop button and the action button both open screens for shop 1.
		click(s, R.id.imgOp);
		assertEquals("ShopDetail1", opened(s, ShopDetail.class));
		click(s, R.id.tevOp);
		assertEquals("OrderCreate1", opened(s, OrderCreate.class));
	}

	@Test
	public void tariffCountsBadgeAndDiscountRules() throws Exception {
		ShopTariff s = shop(1, "洁净洗衣(文三店)", 8.5);
		View badge = s.findViewById(R.id.tevDiscount);
		int left = badge.getLeft(), top = badge.getTop();
		// The discount badge follows the drag and ends exactly 100 left and 60 up.
		drag(s, badge, -100, -60);
		assertEquals(left - 100, badge.getLeft());
		assertEquals(top - 60, badge.getTop());
		clickRow(s.findViewById(R.id.grvGroups), 0);
		// Minus at 0, and a second minus after one plus, both stop at 0, so no count goes negative
		// and Selects ends empty.
		tap(R.id.imvMinus, 0);
		tap(R.id.imvPlus, 1);
		tap(R.id.imvMinus, 1, 1);
		assertEquals("衬衫\n¥10.0\n0\n西装上衣\n¥25.0\n0\n羽绒服\n¥35.0\n0\n", texts(tariffs()));
		assertTrue(TariffAdapter.Selects.isEmpty());
		tap(R.id.imvPlus, 2);
		confirm();
		// One piece at 35 gives 35 × 0.85 = 29.75.
		assertEquals("1件衣物,合计29.75元(8.5折)", text(s, R.id.tevOp));
		clickRow(s.findViewById(R.id.grvGroups), 0); // a group opened again shows what was picked in it
		assertEquals("衬衫\n¥10.0\n0\n西装上衣\n¥25.0\n0\n羽绒服\n¥35.0\n1\n", texts(tariffs()));

		// The second shop starts with no picks; with discount 0 the badge is hidden and the total
		// has no discount suffix.
		ShopTariff plain = shop(2, "蓝天洗衣(翠苑店)", 0);
		assertEquals(View.GONE, plain.findViewById(R.id.tevDiscount).getVisibility());
		assertTrue(TariffAdapter.Selects.isEmpty());
		clickRow(plain.findViewById(R.id.grvGroups), 0);
		tap(R.id.imvPlus, 0);
		confirm();
		assertEquals("1件衣物,合计18.0元", text(plain, R.id.tevOp));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void shopDetailsAndCommentPages() {
		WashApplication.setStorage("Lat", "30.2780");
		WashApplication.setStorage("Lng", "120.1390");
		ShopDetail d = start(ShopDetail.class, new Intent().putExtra("ShopId", 1));
		assertEquals("洁净洗衣(文三店)", text(d, R.id.tevTitle));
		// The distance is measured from the stored latitude and longitude set above.
		assertEquals("309.0米 4.6分 2.0件起送 评论(12条)", text(d, R.id.tevDistance) + " " + text(d, R.id.tevScore) + " "
				+ text(d, R.id.tevMinNumber) + " " + text(d, R.id.tevComment));
		assertEquals("干洗水洗皮具护理，上门取送。 杭州市西湖区文三路120号", text(d, R.id.tevDesc) + " " + text(d, R.id.tevAddress));
		assertEquals(2, ((ViewPager) d.findViewById(R.id.lvpImage)).getAdapter().getCount());
		// The first page holds 10 of the 12 comments. Pulling up adds the last 2, a second pull up
		// adds none, and pulling down reloads only the first page.
		assertEquals(10, comments(d, null));
		assertEquals(12, comments(d, true));
		assertEquals(12, comments(d, true));
		assertEquals("", text(d, R.id.tevEmpty));
		assertEquals(10, comments(d, false));
	}

	@Test
	public void shopDetailWithoutCommentsOrAnswer() {
		WashApplication.setStorage("Lat", "30.2780");
		WashApplication.setStorage("Lng", "120.1390");
		// Shop 3 has no comments, so the empty text shows and pulling is disabled.
		ShopDetail none = start(ShopDetail.class, new Intent().putExtra("ShopId", 3));
		assertEquals("3.0件起送", text(none, R.id.tevMinNumber));
		assertEquals("没有评论", text(none, R.id.tevEmpty));
		assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) none.findViewById(R.id.livComments)).getMode());
		// Shop 2 shows free pickup in place of a minimum piece count.
		assertEquals("免费收送", text(start(ShopDetail.class, new Intent().putExtra("ShopId", 2)), R.id.tevMinNumber));
		// An id the server does not know leaves the title blank and still shows the no-comments
		// text.
		ShopDetail lost = start(ShopDetail.class, new Intent().putExtra("ShopId", 99));
		assertEquals("", text(lost, R.id.tevTitle));
		assertEquals("没有评论", text(lost, R.id.tevEmpty));
	}

	@Test
	public void placeAnOrderWithoutLogin() throws Exception {
		// The stored address prefills the order form.
		WashApplication.setStorage("Address", "文三新村1幢");
		ShopTariff s = shop(1, "洁净洗衣(文三店)", 8.5);
		clickRow(s.findViewById(R.id.grvGroups), 0);
		tap(R.id.imvPlus, 0, 0, 1);
		confirm();
		click(s, R.id.tevOp);
		OrderCreate c = follow(s);
		assertEquals("下单", text(c, R.id.tevTitle));
		// The order screen repeats the picks and shows the discount in brackets.
		assertEquals("所选衣物 — 3件衣物,合计38.25元[8.5折]", text(c, R.id.tevTarriffTip));
		assertEquals("衬衫x2\n20.0元\n西装上衣x1\n25.0元\n", texts(c.findViewById(R.id.livTariff)));
		assertEquals("文三新村1幢", text(c, R.id.edtAddress));
		Spinner date = (Spinner) c.findViewById(R.id.sprDate), time = (Spinner) c.findViewById(R.id.sprTime);
		assertEquals(0, date.getSelectedItemPosition());
		assertEquals(0, time.getSelectedItemPosition());
		// The slot is the date plus the first five characters of the time tip, its start time; the
		// saved GetTime must equal it.
		String slot = date.getSelectedItem() + " " + time.getSelectedItem().toString().substring(0, 5);
		type(c, R.id.edtPhone, "13900139000");
		type(c, R.id.edtRemark, "轻洗");
		click(c, R.id.tevOp);
		// Submitting first asks for confirmation, and only confirming sends the order.
		assertEquals("确定提交吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		assertEquals("下单成功", toast());
		// The typed phone is stored, both the order and tariff screens finish, and Main is flagged
		// to refresh.
		assertEquals("13900139000", WashApplication.getStorage("Phone"));
		assertTrue(c.isFinishing() && s.isFinishing() && Main.Reflesh);
		OrderDetail d = follow(c);
		GX_OrderDetail o = APICall.Lanudry_Detail(WashApplication.getToken(), d.getIntent().getLongExtra("OrderId", 0)).data;
		assertEquals(o.OrderCode, text(d, R.id.tevOrderNo));
		// The saved order carries the slot, remark, address, phone and the discounted 38.25.
		assertEquals(slot + " 轻洗 文三新村1幢 13900139000 38.25", o.GetTime + " " + o.Remark + " " + o.UserCommunity + " " + o.UserPhone + " " + o.Amount);
		assertEquals("衬衫2 西装上衣1", o.TariffList.get(0).Name + o.TariffList.get(0).Number + " " + o.TariffList.get(1).Name + o.TariffList.get(1).Number);
	}

	@Test
	public void orderChecksInTurnThenUsesTheStoredLogin() {
		// Each step fixes the previous complaint, which shows the checks run in turn: phone given,
		// phone valid (10 digits fails), address given, then a date chosen. Shop 99 offers no
		// dates, so the last step fails.
		OrderCreate c = start(OrderCreate.class, new Intent().putExtra("ShopId", 99)); // no shop: no pickup times
		assertEquals(View.GONE, c.findViewById(R.id.lilTariff).getVisibility());
		String[][] steps = { { "", "", "请输入手机号码" }, { "1380013800", "", "手机号码不正确,请重新输入" },
				{ "13800138000", "", "请输入收衣地址" }, { "13800138000", "翠苑一区2幢", "请选择预约日期" } };
		for (String[] step : steps) {
			type(c, R.id.edtPhone, step[0]);
			type(c, R.id.edtAddress, step[1]);
			click(c, R.id.tevOp);
			assertEquals(step[2], toast());
		}
		// No step gets as far as the confirmation dialog.
		assertNull(ShadowDialog.getLatestDialog());

		String token = login("13800138000");
		WashApplication.setStorage("Address", "翠苑一区2幢");
		c = start(OrderCreate.class, new Intent().putExtra("ShopId", 2));
		// After login the phone field is filled from the stored login.
		assertEquals("13800138000", text(c, R.id.edtPhone));
		Spinner date = (Spinner) c.findViewById(R.id.sprDate), time = (Spinner) c.findViewById(R.id.sprTime);
		// Choosing date 1 reloads its times; time 1 is 16:00-18:00, so the order's time starts at
		// 16:00.
		date.setSelection(1);
		frame();
		time.setSelection(1);
		frame();
		assertEquals("10:00-12:00 16:00-18:00", time.getItemAtPosition(0) + " " + time.getItemAtPosition(1));
		click(c, R.id.tevOp);
		// Declining the confirmation starts nothing.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(c).getNextStartedActivity());
		click(c, R.id.tevOp);
		confirm();
		// Submitting while logged in keeps the same token.
		assertEquals(token, WashApplication.getToken());
		OrderDetail d = follow(c);
		GX_OrderDetail o = APICall.Lanudry_Detail(token, d.getIntent().getLongExtra("OrderId", 0)).data;
		// No tariffs were picked, so the order holds none.
		assertEquals(date.getSelectedItem() + " 16:00 翠苑一区2幢 0", o.GetTime + " " + o.UserCommunity + " " + o.TariffList.size());
	}

	@Test
	public void cartOpensOrderCreateForItsShop() {
		OrderCart cart = start(OrderCart.class, new Intent().putExtra("ShopId", 2));
		assertEquals("所选衣物", text(cart, R.id.tevTitle));
		// Submitting the cart opens OrderCreate while the cart stays open; the time spinner starts
		// on the first time tip the API returns for shop 2.
		click(cart, R.id.bunSubmit);
		OrderCreate c = follow(cart);
		assertFalse(cart.isFinishing());
		assertEquals(APICall.Shop_ShopOrder("", 2).data.OrderTimes.get(0).Tip, ((Spinner) c.findViewById(R.id.sprTime)).getSelectedItem());
	}
}
