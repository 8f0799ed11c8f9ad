/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that isn't rebuilt.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
}
