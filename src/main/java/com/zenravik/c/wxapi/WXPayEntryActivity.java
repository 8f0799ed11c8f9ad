/*
 * Receives WeChat's answer to a payment started elsewhere. The SDK handle parses the launching
 * intent, or a later intent sent to this same instance, and calls onResp. On success it raises the
 * refresh flags on OrderDetail and Main. Each outcome shows its own toast, and then the screen
 * finishes.
 */
package com.zenravik.c.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenravik.c.activity.Base;
import com.zenravik.c.activity.Main;
import com.zenravik.c.activity.OrderDetail;
import com.zenravik.c.utility.ConstantWX;

/**
 * WeChat answers a payment here: the outcome is shown and the screen closes.
 */
public class WXPayEntryActivity extends Base implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is stored so that getIntent returns the newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			OrderDetail.Reflesh = true;
			Main.Reflesh = true;
			showToast("支付成功");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			showToast("支付已取消");
		} else {
			showToast("支付失败");
		}
		// The screen finishes for every outcome, so it never stays open after an answer.
		finish();
	}
}
