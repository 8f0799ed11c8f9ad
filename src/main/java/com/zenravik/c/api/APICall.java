/*
 * Wraps each server call as a static method that names the call, gives Gson the full response type
 * through an anonymous TypeToken, and passes form fields as alternating name and value arguments
 * to post. post builds a new HTTP client for each call with connect and read timeouts, sends the
 * pairs URL-encoded as UTF-8, unzips the body with GZIPUtility and parses it. On a timeout callers
 * get a Response with timeOut set, and on other failures they get null, so they must check for
 * null before reading code or data. Each method blocks until the answer arrives.
 */
package com.zenravik.c.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenravik.c.model.GX_City;
import com.zenravik.c.model.GX_ClientCheck;
import com.zenravik.c.model.GX_ClientGPS;
import com.zenravik.c.model.GX_Comment;
import com.zenravik.c.model.GX_Community;
import com.zenravik.c.model.GX_Order;
import com.zenravik.c.model.GX_OrderDetail;
import com.zenravik.c.model.GX_Shop;
import com.zenravik.c.model.GX_ShopDetail;
import com.zenravik.c.model.GX_ShopOrder;
import com.zenravik.c.model.GX_ShopOrderTime;
import com.zenravik.c.model.GX_TariffGroup;
import com.zenravik.c.model.GX_TariffGroupDetail;
import com.zenravik.c.model.GX_TariffKindForShop;
import com.zenravik.c.model.GX_User;
import com.zenravik.c.model.GX_UserAddress;
import com.zenravik.c.model.GX_WXPrePay;
import com.zenravik.c.utility.GZIPUtility;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's calls. Each is one POST of form fields to Server + "/" + the call's name; the
 * answer is gzip'd JSON in the shape of Response.
 */
public class APICall {

	/**
	 * The server's address: the system property wash.server, else the server replacement on this
	 * machine.
	 */
	public static String Server = System.getProperty("wash.server", "http://localhost:8086");

	/**
	 * In milliseconds, and used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * fields must alternate name and value, in an even count. With an odd count the last read goes
	 * past the end, and the catch below turns that into null.
	 */
	private static <T> Response<T> post(String name, Type type, Object... fields) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
			// Server is read on every call, so a new value applies to the next request.
			HttpPost post = new HttpPost(Server + "/" + name);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Example: ("token", "t", "orderId", 7L) gives the pairs token=t and orderId=7. A null
			// value is sent as an empty string, and numbers are sent in their string form, so 12.5
			// goes as 12.5.
			for (int i = 0; i < fields.length; i += 2) {
				pairs.add(new BasicNameValuePair((String) fields[i],
						fields[i + 1] == null ? "" : fields[i + 1] + ""));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			String json = GZIPUtility.UnZip(response.getEntity());
			client.getConnectionManager().shutdown();
			// Gson needs the full generic type passed in by the caller, because T in Response<T>
			// is erased at run time. An empty body parses to null.
			return new Gson().fromJson(json, type);
		} catch (ConnectTimeoutException e) {
			return timeOut();
		} catch (SocketTimeoutException e) {
			return timeOut();
		} catch (Exception e) {
			// Any other failure, including an unreadable body or malformed JSON, ends as null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only timeOut is set, and code stays 0, so a test for 200 also fails.
	 */
	private static <T> Response<T> timeOut() {
		Response<T> r = new Response<T>();
		r.timeOut = true;
		return r;
	}

	/**
	 * Coordinates are in degrees, with longitude first in both the arguments and the form.
	 */
	public static Response<GX_ClientGPS> Main_ClientGPS(double lng, double lat) {
		return post("Main_ClientGPS", new TypeToken<Response<GX_ClientGPS>>() {
		}.getType(), "lng", lng, "lat", lat);
	}

	/**
	 * ClientCheck sends the installed version name here; the answer says whether to update, force
	 * the update, or log in again.
	 */
	public static Response<GX_ClientCheck> Main_ClientCheck(String token, String version) {
		return post("Main_ClientCheck", new TypeToken<Response<GX_ClientCheck>>() {
		}.getType(), "token", token, "version", version);
	}

	public static Response<List<GX_City>> Main_CityList() {
		return post("Main_CityList", new TypeToken<Response<List<GX_City>>>() {
		}.getType());
	}

	public static Response<List<GX_Community>> Main_CommunityAutoComplete(int cityId, String text, int size) {
		return post("Main_CommunityAutoComplete", new TypeToken<Response<List<GX_Community>>>() {
		}.getType(), "cityId", cityId, "text", text, "size", size);
	}

	public static Response<List<GX_Shop>> Shop_ShopGPS(double lng, double lat) {
		return post("Shop_ShopGPS", new TypeToken<Response<List<GX_Shop>>>() {
		}.getType(), "lng", lng, "lat", lat);
	}

	public static Response<GX_ShopDetail> Shop_Detail(int shopId) {
		return post("Shop_Detail", new TypeToken<Response<GX_ShopDetail>>() {
		}.getType(), "shopId", shopId);
	}

	public static Response<List<GX_TariffKindForShop>> Shop_TariffKindForShop(int shopId) {
		return post("Shop_TariffKindForShop", new TypeToken<Response<List<GX_TariffKindForShop>>>() {
		}.getType(), "shopId", shopId);
	}

	public static Response<List<GX_TariffGroup>> Shop_TariffGroupList(int shopId, String kindId) {
		return post("Shop_TariffGroupList", new TypeToken<Response<List<GX_TariffGroup>>>() {
		}.getType(), "shopId", shopId, "kindId", kindId);
	}

	public static Response<GX_TariffGroupDetail> Shop_TariffGroupGet(int shopId, String groupId) {
		return post("Shop_TariffGroupGet", new TypeToken<Response<GX_TariffGroupDetail>>() {
		}.getType(), "shopId", shopId, "groupId", groupId);
	}

	/**
	 * page and size are sent as given; Response.page tells the caller whether to ask for more.
	 */
	public static Response<List<GX_Comment>> Shop_Comments(int shopId, int page, int size) {
		return post("Shop_Comments", new TypeToken<Response<List<GX_Comment>>>() {
		}.getType(), "shopId", shopId, "page", page, "size", size);
	}

	public static Response<GX_ShopOrder> Shop_ShopOrder(String token, int shopId) {
		return post("Shop_ShopOrder", new TypeToken<Response<GX_ShopOrder>>() {
		}.getType(), "token", token, "shopId", shopId);
	}

	public static Response<List<GX_ShopOrderTime>> Shop_ShopSendTimes(int shopId) {
		return post("Shop_ShopSendTimes", new TypeToken<Response<List<GX_ShopOrderTime>>>() {
		}.getType(), "shopId", shopId);
	}

	public static Response<String> User_SendSecret(String phone) {
		return post("User_SendSecret", new TypeToken<Response<String>>() {
		}.getType(), "phone", phone);
	}

	public static Response<GX_User> User_Login(String phone, String secret) {
		return post("User_Login", new TypeToken<Response<GX_User>>() {
		}.getType(), "phone", phone, "secret", secret);
	}

	public static Response<GX_User> User_NoSecretLogin(String phone) {
		return post("User_NoSecretLogin", new TypeToken<Response<GX_User>>() {
		}.getType(), "phone", phone);
	}

	public static Response<String> User_SetFixSecret(String token, String secret) {
		return post("User_SetFixSecret", new TypeToken<Response<String>>() {
		}.getType(), "token", token, "secret", secret);
	}

	public static Response<String> User_AddressSubmit(String token, String userAddressId, String userName,
			String roomNo, String community, String phone) {
		return post("User_AddressSubmit", new TypeToken<Response<String>>() {
		}.getType(), "token", token, "userAddressId", userAddressId, "userName", userName,
				"roomNo", roomNo, "community", community, "phone", phone);
	}

	public static Response<List<GX_UserAddress>> User_AddressList(String token) {
		return post("User_AddressList", new TypeToken<Response<List<GX_UserAddress>>>() {
		}.getType(), "token", token);
	}

	public static Response<String> User_AddressDelete(String token, String userAddressId) {
		return post("User_AddressDelete", new TypeToken<Response<String>>() {
		}.getType(), "token", token, "userAddressId", userAddressId);
	}

	/**
	 * tariffs is passed as one string that the caller has already built. couponId is sent as its
	 * number.
	 */
	public static Response<String> Lanudry_Create(String token, int orderType, int shopId, String getTime,
			int couponId, String userAddressId, String remark, String tariffs) {
		return post("Lanudry_Create", new TypeToken<Response<String>>() {
		}.getType(), "token", token, "orderType", orderType, "shopId", shopId, "getTime", getTime,
				"couponId", couponId, "userAddressId", userAddressId, "remark", remark, "tariffs", tariffs);
	}

	public static Response<GX_OrderDetail> Lanudry_Detail(String token, long orderId) {
		return post("Lanudry_Detail", new TypeToken<Response<GX_OrderDetail>>() {
		}.getType(), "token", token, "orderId", orderId);
	}

	public static Response<String> Lanudry_Cancle(String token, long orderId, String reason) {
		return post("Lanudry_Cancle", new TypeToken<Response<String>>() {
		}.getType(), "token", token, "orderId", orderId, "reason", reason);
	}

	public static Response<String> Lanudry_CommentNew(String token, long orderId, int score, String content) {
		return post("Lanudry_CommentNew", new TypeToken<Response<String>>() {
		}.getType(), "token", token, "orderId", orderId, "score", score, "content", content);
	}

	public static Response<String> Lanudry_Send(String token, long orderId, String sendTime, String remark) {
		return post("Lanudry_Send", new TypeToken<Response<String>>() {
		}.getType(), "token", token, "orderId", orderId, "sendTime", sendTime, "remark", remark);
	}

	public static Response<List<GX_Order>> Lanudry_UserOrders(String token, int page, int size) {
		return post("Lanudry_UserOrders", new TypeToken<Response<List<GX_Order>>>() {
		}.getType(), "token", token, "page", page, "size", size);
	}

	/**
	 * OrderPay calls this; its data holds the fields copied into a WeChat PayReq.
	 */
	public static Response<GX_WXPrePay> Lanudry_WXPrePay(String token, long orderId) {
		return post("Lanudry_WXPrePay", new TypeToken<Response<GX_WXPrePay>>() {
		}.getType(), "token", token, "orderId", orderId);
	}
}
