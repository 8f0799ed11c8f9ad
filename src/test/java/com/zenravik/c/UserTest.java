/*
 * Robolectric tests of the account screens: login with a texted code and its countdown, the checks
 * on the login, password and address forms, a password change, address add, edit and delete, the
 * personal center tab when logged in or out, and the error log. The harness's server records each
 * code it sends in lastCodes, keyed by phone. That lets a test type the code a user would receive.
 * Several tests use APICall directly to seed data or to check the server's state after a screen
 * acts.
 */
package com.zenravik.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.zenravik.c.activity.AddressAdd;
import com.zenravik.c.activity.AddressList;
import com.zenravik.c.activity.AddressUpdate;
import com.zenravik.c.activity.Login;
import com.zenravik.c.activity.Main;
import com.zenravik.c.activity.Password;
import com.zenravik.c.api.APICall;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.database.ErrorDao;
import com.zenravik.c.model.ErrorInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

public class UserTest extends Harness {

	static final String PHONE = "13800138000";

	/** Main on its 个人中心 tab, kept as a controller so it can come back to the front. */
	private ActivityController<Main> more() {
		// Returns the controller rather than the activity, so reopen can bring Main back to the
		// front after a screen it started finishes.
		ActivityController<Main> main = main(1);
		tab(main.get(), 2);
		return main;
	}

	private void tab(Main main, int index) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Lets the tab's fragment be attached before the caller looks up its views.
		settle();
	}

	/** Taps a row of the address list and opens the screen it asks for. */
	private AddressUpdate row(ActivityController<AddressList> list, int position) {
		clickRow(list.get().findViewById(R.id.livAddresses), position);
		return follow(list.get());
	}

	/** Waits for the countdown's next tick, which runs on a real timer. */
	private void tick(Login login, String text) throws InterruptedException {
		// Polls up to 1000 times at 5 ms, about 5 s, idling the main looper each round so the
		// countdown's posted updates show. The assert after the loop reports the expected and
		// actual text if the wait ran out.
		for (int i = 0; i < 1000 && !text(login, R.id.bunSecret).equals(text); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, text(login, R.id.bunSecret));
	}

	@Test
	public void logInWithTheSentCodeFromThePersonalCenter() throws Exception {
		WashApplication.setStorage("Phone", PHONE);
		ActivityController<Main> main = more();
		// A stored phone alone is not a login, so the center shows no number, but the login form
		// is filled with it.
		assertEquals("", text(main.get(), R.id.tevPhone));
		click(main.get(), R.id.imgUser);
		Login login = follow(main.get());
		assertEquals("该洗啦", text(login, R.id.tevTitle));
		assertEquals(PHONE, text(login, R.id.edtPhone));
		click(login, R.id.bunSecret);
		assertEquals("动态密码将发送到您的手机，请注意查收。", toast());
		tick(login, "60秒");
		// The code button stays disabled while the countdown runs.
		assertFalse(login.findViewById(R.id.bunSecret).isEnabled());
		type(login, R.id.edtSecret, server.lastCodes.get(PHONE));
		click(login, R.id.tevOp);
		assertTrue(login.isFinishing());
		assertEquals(PHONE, WashApplication.getStorage("Phone"));
		reopen(main);
		assertEquals(PHONE, text(main.get(), R.id.tevPhone));
		assertTrue(main.get().findViewById(R.id.tarLogout).isShown());
		// Advancing the clock by the full 60 s brings back the button's label and enables it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		tick(login, "获取验证码");
		assertTrue(login.findViewById(R.id.bunSecret).isEnabled());
	}

	@Test
	public void loginRefusesBadInput() throws Exception {
		Login login = start(Login.class, new Intent());
		// Each case clears one more check than the one before: empty phone, a number one digit
		// short, no password, then a wrong password.
		String[][] cases = { { "", "" }, { "1380013800", "" }, { PHONE, "" }, { PHONE, "654321" } };
		String[] toasts = { "请输入手机号码", "手机号码不正确", "请输入密码", "手机或者密码错误,请重新输入" };
		for (int i = 0; i < cases.length; i++) {
			type(login, R.id.edtPhone, cases[i][0]);
			type(login, R.id.edtSecret, cases[i][1]);
			click(login, R.id.tevOp);
			assertEquals(toasts[i], toast());
		}
		assertEquals("", WashApplication.getToken());
		type(login, R.id.edtPhone, "");
		click(login, R.id.bunSecret);
		assertEquals("请输入手机号码", toast());
		// An 11-digit number is still refused, so the check covers more than length.
		type(login, R.id.edtPhone, "23800138000");
		click(login, R.id.bunSecret);
		assertEquals("手机号码不正确", toast());
		type(login, R.id.edtPhone, "13900139000");
		click(login, R.id.bunSecret);
		assertEquals("手机号码还未注册", toast());
		// An unregistered number still starts the countdown.
		tick(login, "60秒");
		type(login, R.id.edtPhone, PHONE);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
		tick(login, "1秒");
		click(login, R.id.bunSecret);
		// A tap during the countdown sends nothing, so the server holds no code for this phone.
		assertNull("no code is sent during the countdown", server.lastCodes.get(PHONE));
		assertFalse(login.isFinishing());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		tick(login, "获取验证码");
	}

	@Test
	public void changePasswordThenLogInWithIt() {
		login(PHONE);
		Password password = start(Password.class, new Intent());
		assertEquals("修改密码", text(password, R.id.tevTitle));
		// Spaces around the two entries are trimmed, so they match. The later login with "abcd"
		// shows the trimmed value was saved.
		type(password, R.id.edtPassword1, " abcd");
		type(password, R.id.edtPassword2, "abcd ");
		click(password, R.id.tevOp);
		assertEquals("密码修改成功", toast());
		assertTrue(password.isFinishing());
		// Clearing the token forces a fresh login. No phone is typed, and the login succeeds with
		// the number already in the form.
		WashApplication.setStorage("Token", "");
		Login login = start(Login.class, new Intent());
		type(login, R.id.edtSecret, "abcd");
		click(login, R.id.tevOp);
		assertTrue(login.isFinishing());
		assertFalse(WashApplication.getToken().isEmpty());
	}

	@Test
	public void passwordRefusesBadInputAndKeepsOpenOnFailure() {
		WashApplication.setStorage("Token", "unknown");
		Password password = start(Password.class, new Intent());
		// Cases in order: blank after trimming, three characters after trimming, then two entries
		// that differ.
		String[][] cases = { { " ", "" }, { " abc ", " abc " }, { "abcd", "abce" } };
		String[] toasts = { "请输入新密码", "请输入至少4位的密码", "重复密码不一致" };
		for (int i = 0; i < cases.length; i++) {
			type(password, R.id.edtPassword1, cases[i][0]);
			type(password, R.id.edtPassword2, cases[i][1]);
			click(password, R.id.tevOp);
			assertEquals(toasts[i], toast());
		}
		// The first field still holds "abcd" from the last case, so the form passes. The server
		// rejects the unknown token, and the screen stays open.
		type(password, R.id.edtPassword2, "abcd");
		click(password, R.id.tevOp);
		assertEquals("密码修改失败", toast());
		assertFalse(password.isFinishing());
		// The old password still works, so the failed change altered nothing.
		assertEquals(200, APICall.User_Login(PHONE, "123456").code);
	}

	@Test
	public void addEditAndDeleteAnAddress() {
		// Seeds one address through the API with the token login returns.
		APICall.User_AddressSubmit(login(PHONE), "", "张三", "1幢301", "文三新村", PHONE);
		ActivityController<AddressList> list = Robolectric.buildActivity(AddressList.class).setup();
		settle();
		ListView rows = (ListView) list.get().findViewById(R.id.livAddresses);
		assertEquals("常用地址", text(list.get(), R.id.tevTitle));
		assertEquals("张三\n13800138000\n文三新村1幢301\n", texts(rows));
		click(list.get(), R.id.imgOp);
		Activity add = follow(list.get());
		assertEquals("添加地址", text(add, R.id.tevTitle));
		type(add, R.id.edtAddress, "文三新村2幢");
		type(add, R.id.edtPhone, "13900139000");
		click(add, R.id.tevOp);
		assertEquals("添加成功", toast());
		assertTrue(add.isFinishing());
		reopen(list);
		// The new address is listed first and, with no name entered, has only two lines.
		assertEquals("13900139000\n文三新村2幢\n张三\n13800138000\n文三新村1幢301\n", texts(rows));
		AddressUpdate update = row(list, 1);
		assertEquals("修改地址", text(update, R.id.tevTitle));
		assertEquals("张三 文三新村1幢301 13800138000", text(update, R.id.edtUserName) + " " + text(update, R.id.edtAddress) + " "
				+ text(update, R.id.edtPhone));
		type(update, R.id.edtUserName, "王五");
		click(update, R.id.tevOp);
		assertEquals("修改成功", toast());
		reopen(list);
		assertEquals("13900139000\n文三新村2幢\n王五\n13800138000\n文三新村1幢301\n", texts(rows));
		// Row 0 opens the update screen, whose op image deletes the address after the
		// confirmation.
		click(row(list, 0), R.id.imgOp);
		assertEquals("确定删除吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		assertEquals("已删除", toast());
		reopen(list);
		assertEquals("王五\n13800138000\n文三新村1幢301\n", texts(rows));
	}

	@Test
	public void addressFormsRefuseBadInput() {
		login(PHONE);
		Activity add = start(AddressAdd.class, new Intent());
		// Cases in order: no address, no phone, then a phone one digit short.
		String[][] cases = { { "", "" }, { "文三新村", "" }, { "文三新村", "1390013900" } };
		String[] toasts = { "请输入地址", "请输入联系手机", "手机号码不正确,请重新输入" };
		for (int i = 0; i < cases.length; i++) {
			type(add, R.id.edtAddress, cases[i][0]);
			type(add, R.id.edtPhone, cases[i][1]);
			click(add, R.id.tevOp);
			assertEquals(toasts[i], toast());
		}
		assertFalse(add.isFinishing());
		// None of the refused submissions reached the server.
		assertTrue(APICall.User_AddressList(WashApplication.getToken()).data.isEmpty());
	}

	@Test
	public void personalCenterWhenLoggedIn() {
		login(PHONE);
		ActivityController<Main> main = more();
		Main activity = main.get();
		assertEquals(PHONE, text(activity, R.id.tevPhone));
		click(activity, R.id.imgUser);
		// Logged in, the user image opens nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(activity, R.id.tarAddress);
		assertEquals(AddressList.class.getName(), opened(activity));
		click(activity, R.id.tarPassword);
		assertEquals(Password.class.getName(), opened(activity));
		click(activity, R.id.about);
		assertEquals("关于我们", text(follow(activity), R.id.tevTitle));
		click(activity, R.id.tarLogout);
		assertEquals("确定注销账号吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		// Confirming logout clears the token and hides the logout row. The other tab then shows
		// its login prompt.
		assertEquals("", WashApplication.getToken());
		assertEquals("", text(activity, R.id.tevPhone));
		assertFalse(activity.findViewById(R.id.tarLogout).isShown());
		tab(activity, 1);
		assertTrue(activity.findViewById(R.id.relLogin).isShown());
	}

	@Test
	public void personalCenterSendsToLoginWhenLoggedOut() {
		Main activity = more().get();
		assertFalse(activity.findViewById(R.id.tarLogout).isShown());
		// Logged out, each of these entries leads to Login.
		for (int id : new int[] { R.id.imgUser, R.id.tarAddress, R.id.tarPassword }) {
			click(activity, id);
			assertEquals(Login.class.getName(), opened(activity));
		}
	}

	@Test
	public void errorLogRecordsListsAndDeletes() throws Exception {
		ErrorDao dao = new ErrorDao(WashApplication.getInstance());
		assertTrue(dao.insert(new ErrorInfo("title", "trace")));
		// An exception thrown on a new thread is uncaught. The assertions below need it to become
		// the second log record.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		crash.start();
		// An uncaught exception handler runs on the dying thread before it ends, so after join the
		// record is written.
		crash.join();
		List<ErrorInfo> errors = dao.queryAll();
		assertEquals(2, errors.size());
		assertEquals("title", errors.get(0).title);
		assertEquals("trace", errors.get(0).trace);
		// The title is the exception's toString, and the trace includes this test's class name.
		assertEquals("java.lang.IllegalStateException: crash", errors.get(1).title);
		assertTrue(errors.get(1).trace.contains("UserTest"));
		// Deleting by id removes only the first record.
		dao.delete(errors.get(0).id);
		errors = dao.queryAll();
		assertEquals(1, errors.size());
		assertEquals("java.lang.IllegalStateException: crash", errors.get(0).title);
	}
}
