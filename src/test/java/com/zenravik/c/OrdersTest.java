/*
 * Checks the order screens end to end against the app's HTTP API. Tests create orders through
 * APICall and move them through shop statuses with direct POSTs to the server. They then open the
 * orders tab and the detail, cancel, comment, send, pay and track screens and compare their text,
 * pictures and buttons. order and move are the shared setup path. The static Reflesh flags on Main
 * and OrderDetail, together with reopen, are how the tests see changes made on other screens.
 */
package com.zenravik.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenravik.c.activity.Login;
import com.zenravik.c.activity.Main;
import com.zenravik.c.activity.OrderCancle;
import com.zenravik.c.activity.OrderComment;
import com.zenravik.c.activity.OrderDetail;
import com.zenravik.c.activity.OrderPay;
import com.zenravik.c.activity.OrderSend;
import com.zenravik.c.activity.OrderTrack;
import com.zenravik.c.activity.ShopDetail;
import com.zenravik.c.api.APICall;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_Order;
import com.zenravik.c.model.GX_ShopOrderTime;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class OrdersTest extends Harness {

	/**
	 * One number serves for login, the pickup address and the masked commenter checked in
	 * ShopDetail.
	 */
	static final String PHONE = "13800138000";

	/** An order of shop 1 moved on by the shop to the given statuses. */
	private long order(String token, String tariffs, int... statuses) throws Exception {
		// The address is submitted first because the create call takes the id it returns; the new
		// order's id comes back as text and is parsed to a long.
		String address = APICall.User_AddressSubmit(token, "", "张三", "1-101", "文三新村", PHONE).data;
		long id = Long.parseLong(APICall.Lanudry_Create(token, 1, 1, "2030-01-01 09:00", 0, address, "", tariffs).data);
		move(token, id, statuses);
		return id;
	}

	/** The shop's status calls; 0 stands for WeChat's notice that the order is paid. */
	private void move(String token, long id, int... statuses) throws Exception {
		// For 0 the prepay call is made and the pay-notice path is posted; any other value is
		// posted to the shop-status path. Each POST must answer 200, so a rejected move fails the
		// test at once.
		for (int s : statuses) {
			if (s == 0) {
				APICall.Lanudry_WXPrePay(token, id);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + (s == 0 ? "/WX_PayNotify?orderId=" + id
					: "/Shop_OrderStatus?orderId=" + id + "&status=" + s)).openConnection();
			c.setRequestMethod("POST");
			assertEquals(200, c.getResponseCode());
		}
	}

	private ActivityController<OrderDetail> detail(long id) {
		// The order id goes in as a long extra, and settle lets the detail load before the
		// controller is returned.
		ActivityController<OrderDetail> c = Robolectric.buildActivity(OrderDetail.class,
				new Intent(WashApplication.getInstance(), OrderDetail.class).putExtra("OrderId", id)).setup();
		settle();
		return c;
	}

	/**
	 * Gives the drawable resource an image was built from, so status pictures can be compared by
	 * id.
	 */
	private static int picture(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ordersTabAsksLoginThenPagesAndOpensDetail() throws Exception {
		// Twelve orders fill more than one page; the last one created is expected at the top of
		// the list.
		String token = APICall.User_NoSecretLogin(PHONE).data.Token;
		long last = 0;
		for (int i = 0; i < 12; i++) {
			last = order(token, "T111|1,");
		}
		ActivityController<Main> main = main(1);
		Main m = main.get();
		// Before login the tab shows only its title and a prompt to log in.
		assertEquals("我的订单\n登录后查看订单\n", texts(m.findViewById(R.id.realtabcontent)));
		click(m, R.id.relLogin);
		Login login = follow(main.get());
		type(login, R.id.edtPhone, PHONE);
		type(login, R.id.edtSecret, "123456");
		click(login, R.id.tevOp);
		assertTrue(login.isFinishing());
		// reopen makes the tab reload after the login screen has finished.
		reopen(main);
		PullToRefreshListView list = (PullToRefreshListView) m.findViewById(R.id.livOrders);
		ListView lv = list.getRefreshableView();
		assertEquals(12, lv.getCount()); // the pull header, 10 orders, the pull footer
		assertTrue(texts(lv).startsWith("订单号：\n" + APICall.Lanudry_Detail(token, last).data.OrderCode + "\n已预约\n"));
		// Pulling up loads the next page, giving 14 rows: header, 12 orders and footer. A second
		// pull up finds nothing more and says so, and pulling down refreshes back to the first
		// page of 10.
		pull(list, true);
		assertEquals(14, lv.getCount());
		pull(list, true);
		assertEquals("没有更多了", toast());
		pull(list, false);
		assertEquals(12, lv.getCount());
		// Row 1 is the newest order, since row 0 is the pull header.
		clickRow(lv, 1);
		assertEquals(last, shadowOf(m).getNextStartedActivity().getLongExtra("OrderId", 0));
		// Without a network, a refresh empties the list down to its header and footer.
		shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drag(list, 60);
		assertEquals(2, lv.getCount()); // the list is told before its next layout
		settle();
	}

	@Test
	public void detailShowsOrderTabsAndTariffRows() throws Exception {
		String token = login(PHONE);
		// Two T111 at 10 and one T131 at 20 make 40, and the 34 shown is 40 × 0.85.
		long id = order(token, "T111|2,T131|1,");
		OrderDetail d = detail(id).get();
		assertTrue(texts(d.getWindow().getDecorView()).startsWith("订单详情\n取消订单\n订单信息\n衣物清单\n订单号\n"
				+ APICall.Lanudry_Detail(token, id).data.OrderCode + "\n付款状态\n未付款\n支付说明\n待支付¥34\n收衣地址\n"
				+ "文三新村1-101\n联系电话\n13800138000\n洗衣店\n洁净洗衣(文三店)\n店铺电话\n0571-88880001\n订单进度\n"));
		// The tariff tab hides the order section and lists each tariff, then a total line for 3
		// pieces.
		click(d, R.id.tevTabTariff);
		ListView lv = (ListView) d.findViewById(R.id.livTariffs);
		assertEquals(View.GONE, d.findViewById(R.id.lilOrder).getVisibility());
		assertEquals("衬衫\n10.0元\n被套\n20.0元\n3件衣物,总计34.0元\n", texts(lv));
		// Tapping a row opens its extras (add-ons, colour, flaws, parts), and tapping it again
		// folds them back.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("衬衫\n10.0元\n附加：无\n颜色：\n瑕疵：无\n配件：无\n被套\n20.0元\n3件衣物,总计34.0元\n", texts(lv));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("衬衫\n10.0元\n被套\n20.0元\n3件衣物,总计34.0元\n", texts(lv));
		click(d, R.id.tevTabOrder);
		assertEquals(View.VISIBLE, d.findViewById(R.id.lilOrder).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void cancelNeedsReasonThenDetailReloads() throws Exception {
		// An order with no status moves can still be cancelled through the detail's action button.
		ActivityController<OrderDetail> dc = detail(order(login(PHONE), "T111|1,"));
		click(dc.get(), R.id.tevOp);
		OrderCancle c = follow(dc.get());
		// Submitting with an empty reason is refused with a toast, and the screen stays open.
		click(c, R.id.tevOp);
		assertEquals("请输入取消原因", toast());
		type(c, R.id.edtReason, "不洗了");
		click(c, R.id.tevOp);
		assertEquals("取消成功", toast());
		// Success finishes the cancel screen and raises Main's refresh flag.
		assertTrue(c.isFinishing() && Main.Reflesh);
		reopen(dc);
		// Once reopened, the detail shows the cancelled end state, says no payment is needed and
		// hides its action.
		assertEquals("订单取消", text(dc.get(), R.id.tevEnd));
		assertEquals("无需支付", text(dc.get(), R.id.tevGetTime));
		assertEquals(View.GONE, dc.get().findViewById(R.id.tevOp).getVisibility());
	}

	@Test
	public void commentScoresFourAndShowsAmongShopComments() throws Exception {
		String token = login(PHONE);
		// These moves bring the order to the point where the detail offers a comment.
		ActivityController<OrderDetail> dc = detail(order(token, "T111|1,", 7, 3, 4, 0, 5, 6));
		assertEquals("评论订单", text(dc.get(), R.id.tevOp));
		click(dc.get(), R.id.tevOp);
		OrderComment c = follow(dc.get());
		type(c, R.id.edtComment, "洗得很干净");
		click(c, R.id.tevOp);
		assertEquals("评论成功", toast());
		assertTrue(c.isFinishing());
		reopen(dc);
		assertEquals(View.GONE, dc.get().findViewById(R.id.tevOp).getVisibility());
		// The comment is stored with score 4 and read back as the first comment of shop 1.
		assertEquals(4, (int) APICall.Shop_Comments(1, 1, 1).data.get(0).Score);
		// The location is stored the same way as in the shop detail tests; the new comment heads
		// the list with the phone shown as its first three and last four digits.
		WashApplication.setStorage("Lat", "30.2780");
		WashApplication.setStorage("Lng", "120.1390");
		ShopDetail shop = start(ShopDetail.class, new Intent().putExtra("ShopId", 1));
		assertTrue(texts(shop.findViewById(R.id.livComments)).startsWith("138****8000\n(文三新村)\n洗得很干净\n"));
	}

	@Test
	public void sendOffersShopSlotsAndBooksTheChosenOne() throws Exception {
		String token = login(PHONE);
		long id = order(token, "T111|1,", 7, 3, 4, 0);
		// Shop 99 offers no delivery dates, so booking is refused and the screen stays open.
		OrderSend none = start(OrderSend.class, new Intent().putExtra("OrderId", id).putExtra("ShopId", 99));
		click(none, R.id.tevOp);
		assertEquals("请选择预约日期", toast());
		assertFalse(none.isFinishing());
		ActivityController<OrderDetail> dc = detail(id);
		click(dc.get(), R.id.tevOp);
		OrderSend s = follow(dc.get());
		// Both spinners start on the first slot the API returns for shop 1.
		List<GX_ShopOrderTime> slots = APICall.Shop_ShopSendTimes(1).data;
		Spinner dates = (Spinner) s.findViewById(R.id.sprDate), times = (Spinner) s.findViewById(R.id.sprTime);
		assertEquals(slots.get(0).Date, dates.getSelectedItem());
		assertEquals(slots.get(0).Tip, times.getSelectedItem());
		// Choosing the second date refills the times; chosen is the last slot with that date,
		// whose tip the last time position must show.
		dates.setSelection(1);
		settle();
		String day = (String) dates.getSelectedItem();
		GX_ShopOrderTime chosen = null;
		for (GX_ShopOrderTime t : slots) {
			chosen = t.Date.equals(day) ? t : chosen;
		}
		times.setSelection(times.getCount() - 1);
		settle();
		assertEquals(chosen.Tip, times.getSelectedItem());
		type(s, R.id.edtRemark, "放门口");
		click(s, R.id.tevOp);
		assertEquals("预约成功", toast());
		reopen(dc);
		// The booked time shows in brackets as the slot's full DateTime.
		assertEquals("[" + chosen.DateTime + "]", text(dc.get(), R.id.tevSendTime));
	}

	@Test
	public void payShowsAmountsAndWeChatsAnswer() throws Exception {
		String token = login(PHONE);
		// Moves 7 and 3 leave the order unpaid, with the pay action showing.
		long id = order(token, "T111|2,T131|1,", 7, 3);
		ActivityController<OrderDetail> dc = detail(id);
		assertEquals("去支付", text(dc.get(), R.id.tevOp));
		click(dc.get(), R.id.tevOp);
		OrderPay pay = follow(dc.get());
		assertEquals("订单支付\n订单金额\n34.0元\n待支付\n34.0元\n使用微信支付完成付款\n去支付\n", texts(pay.getWindow().getDecorView()));
		// The first tap goes through WeChat with its default failing answer: the follow-on screen
		// finishes at once, a failure toast appears and OrderDetail's refresh flag stays false.
		click(pay, R.id.tevOp);
		assertTrue(follow(pay).isFinishing());
		assertEquals("支付失败", toast());
		assertFalse(OrderDetail.Reflesh);
		// With the answer set to ERR_OK, the next payment succeeds and raises Main's refresh flag.
		WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_OK;
		click(pay, R.id.tevOp);
		follow(pay);
		assertEquals("支付成功", toast());
		assertTrue(Main.Reflesh);
		pay.finish();
		// The server is told of the payment before the detail is reopened.
		move(token, id, 0);
		reopen(dc);
		assertEquals("已付款", text(dc.get(), R.id.tevOrderStatus));
		assertEquals(View.GONE, dc.get().findViewById(R.id.tevOp).getVisibility());
	}

	@Test
	public void trackLoadsLatestOrderAndSaysNoNetOnTimeOut() throws Exception {
		String token = login(PHONE);
		order(token, "T111|1,");
		long latest = order(token, "T131|1,");
		// With no order id in the intent, the track screen loads the most recent order, read here
		// from its private Order field.
		OrderTrack t = start(OrderTrack.class, new Intent());
		assertEquals("订单追踪", text(t, R.id.tevTitle));
		assertEquals(latest, ReflectionHelpers.<GX_Order>getField(t, "Order").OrderId);
		// The bound socket accepts the connection but never answers, so the request can only end
		// by timing out; the loop waits up to 400 × 50 ms = 20 s for the no-network toast.
		try (ServerSocket silent = new ServerSocket(0)) {
			APICall.Server = "http://localhost:" + silent.getLocalPort();
			Robolectric.buildActivity(OrderTrack.class).setup();
			for (int i = 0; i < 400 && toast() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(t.getString(R.string.no_net), toast());
		}
	}

	@Test
	public void detailPictureAndActionFollowStatus() throws Exception {
		String token = login(PHONE);
		// sent gets a booked delivery, payment and further moves; cancelled is created with no
		// tariffs.
		long sent = order(token, "T111|1,", 7, 3, 4), cancelled = order(token, "");
		APICall.Lanudry_Send(token, sent, "2030-01-02 09:00", "");
		move(token, sent, 0, 5);
		// The detail is loaded before the last move; setting Reflesh makes reopen fetch again, so
		// the finished picture appears.
		ActivityController<OrderDetail> reloaded = detail(sent);
		move(token, sent, 6);
		OrderDetail.Reflesh = true;
		reopen(reloaded);
		assertEquals(R.drawable.status_finish, picture(reloaded.get().findViewById(R.id.imvStatus)));
		APICall.Lanudry_Cancle(token, cancelled, "不要了");
		// Each row gives an order, the status picture expected for it and its action label, or
		// empty when the action is hidden.
		Object[][] cases = { { order(token, "T111|1,"), R.drawable.status_confirm, "取消订单" },
				{ order(token, "T111|1,", 7), R.drawable.status_received, "" },
				{ order(token, "T111|1,", 7, 3), R.drawable.status_washing, "去支付" },
				{ order(token, "T111|1,", 7, 3, 4, 0), R.drawable.status_washed, "预约送衣" },
				{ order(token, "T111|1,", 7, 3, 4, 5, 0), R.drawable.status_send, "" },
				{ order(token, "T111|1,", 7, 3, 4, 5, 6), R.drawable.status_finish2, "去支付" },
				{ sent, R.drawable.status_finish, "评论订单" },
				{ cancelled, R.drawable.status_cancle, "" } };
		OrderDetail d = null;
		for (Object[] c : cases) {
			d = detail((Long) c[0]).get();
			assertEquals(c[1], picture(d.findViewById(R.id.imvStatus)));
			assertEquals(c[2], d.findViewById(R.id.tevOp).getVisibility() == View.VISIBLE ? text(d, R.id.tevOp) : "");
		}
		// The last case, the cancelled order with no tariffs, hides the progress flow and shows
		// the single no-clothes row.
		assertEquals(View.GONE, d.findViewById(R.id.lilFlow).getVisibility());
		click(d, R.id.tevTabTariff);
		assertEquals("无衣物\n", texts(d.findViewById(R.id.livTariffs)));
	}

	@Test
	public void ordersTabShowsEmptyViewAndFollowsLogout() throws Exception {
		// Logged in but with no orders, the tab shows its empty message.
		login(PHONE);
		Main m = main(1).get();
		assertEquals("我的订单\n暂无订单\n", texts(m.findViewById(R.id.realtabcontent)));
		TabHost tabs = (TabHost) m.findViewById(android.R.id.tabhost);
		// Logging out from the third tab and confirming brings the orders tab back to the login
		// prompt.
		click(tabs.getTabWidget().getChildAt(2));
		click(m, R.id.tarLogout);
		confirm();
		click(tabs.getTabWidget().getChildAt(1));
		assertEquals("我的订单\n登录后查看订单\n", texts(m.findViewById(R.id.realtabcontent)));
	}
}
