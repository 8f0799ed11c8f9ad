package com.zenravik.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.zenravik.c.activity.Guide;
import com.zenravik.c.activity.Main;
import com.zenravik.c.application.WashApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainJobsTest extends Harness {

	@Test
	public void firstRunShowsGuideThenMainWithItsTabs() {
		Main first = Robolectric.buildActivity(Main.class).setup().get();
		settle();
		Guide guide = follow(first);
		click(guide, R.id.tevStart);
		assertEquals("True", WashApplication.getStorage("IsGuid"));
		assertTrue(guide.isFinishing());
		Main main = follow(guide);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("首页\n我的订单\n个人中心\n", texts(tabs.getTabWidget()));
	}
}
