/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that isn't rebuilt:
 * a payment request is answered, as WeChat does, through the app's wxapi.WXPayEntryActivity, and
 * the answer is unpaid unless a test sets payAnswer.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

	/**
	 * The error code the next payments are answered with. Only a test may set it to ERR_OK.
	 */
	public static int payAnswer = BaseResp.ErrCode.ERR_COMM;

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String appId) {
				registered = appId;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || !(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(ERR_CODE, payAnswer);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
