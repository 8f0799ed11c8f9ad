/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that isn't rebuilt.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
