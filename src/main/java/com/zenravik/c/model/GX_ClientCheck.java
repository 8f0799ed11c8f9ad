/*
 * Serializable record of a client version check; its public fields are set directly, with no
 * validation.
 */
package com.zenravik.c.model;

import java.io.Serializable;

public class GX_ClientCheck implements Serializable {

	public boolean Update;// 是否需要更新
	public boolean Force;// 是不是强制更新
	public boolean Relogin;// 是不是重新登录
	public String Version;// 新版本号
	public String DownUrl;// 新版本下载地址
}
