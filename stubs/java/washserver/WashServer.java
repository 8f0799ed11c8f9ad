// Stand-in for the laundry client's own backend server, which can't be had.
// Every call is POST /<CallName> with form fields as in com.zenravik.c.api.APICall; every answer is
// gzip'd JSON {code, msg, data, page, foot}. All state lives in memory, seeded from stubs/data.json.
package washserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import washserver.Model.*;

/** The laundry backend: start(port), then POST form calls to url() + "/" + name. */
public class WashServer {

	/** Shops and communities further than this many metres away are not "near". */
	static final double NEAR_METRES = 5000;

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter CODE_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final Map<Integer, String> STATUS_TIPS = Map.of(1, "已预约", 2, "已取消", 7, "已取衣", 3, "清洗中",
			4, "清洗完成", 5, "衣物送回", 6, "订单完成");

	/** The current client version; older clients are told to update. */
	public volatile String version;
	/** Clients older than this must update (Force). */
	public volatile String minVersion;
	/** Where the current client can be downloaded. */
	public volatile String downUrl;
	/** Sent in foot.servicePhone of every answer. */
	public volatile String servicePhone;
	/** Phone → the last one-time code sent to it (removed once used to log in). */
	public final Map<String, String> lastCodes = new ConcurrentHashMap<>();
	/** WeChat payment settings used to build Lanudry_WXPrePay answers. */
	public volatile String appId = "wx_app_id", partnerId = "1900000109", payKey = "wash_pay_key";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Seed seed;
	private final Path imgDir;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<Long, Order> orders = new LinkedHashMap<>();
	private long nextOrderId = 10001, nextAddressId = 1;
	private int nextOrderCode = 1;
	private HttpServer http;

	private WashServer(Seed seed, Path imgDir) {
		this.seed = seed;
		this.imgDir = imgDir;
		version = seed.version;
		minVersion = seed.minVersion;
		downUrl = seed.downUrl;
		servicePhone = seed.servicePhone;
		for (City c : seed.cities) {
			c.Index = c.Spell == null || c.Spell.isEmpty() ? "" : c.Spell.substring(0, 1);
		}
		for (User u : seed.users) {
			users.put(u.Phone, u);
		}
	}

	/** Loads the seed (system property wash.data, else stubs/data.json) and serves on port (0 = any free port). */
	public static WashServer start(int port) {
		Path data = Paths.get(System.getProperty("wash.data", "stubs/data.json")).toAbsolutePath();
		WashServer s;
		try {
			s = new WashServer(new Gson().fromJson(Files.readString(data), Seed.class), data.getParent().resolve("img"));
			s.http = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s::exchange);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://localhost:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		WashServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("Wash server at " + s.url());
	}

	// ---- HTTP ----

	/** A failed call: its code and short message. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg, null, false, false);
			this.code = code;
		}
	}

	/** A page of a list and whether more follow. */
	record Paged(List<?> items, boolean next) {
	}

	private void exchange(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				image(ex, path.substring(5));
				return;
			}
			Map<String, String> form = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
			String host = ex.getRequestHeaders().getFirst("Host");
			Map<String, Object> answer = answer(path.substring(1), form, host == null ? "localhost:" + port() : host);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
				gz.write(gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
		}
	}

	private void image(HttpExchange ex, String name) throws IOException {
		Path file = imgDir.resolve(name);
		if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body = Files.readAllBytes(file);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	private static void parseForm(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// a malformed %-escape: the field is left out
			}
		}
	}

	/** Runs one call and wraps its outcome as {code, msg, data, page, foot}. */
	private synchronized Map<String, Object> answer(String name, Map<String, String> form, String host) {
		Map<String, Object> r = new LinkedHashMap<>();
		try {
			Object data = new Calls(form, "http://" + host + "/img/").call(name);
			r.put("code", 200);
			r.put("msg", "成功");
			if (data instanceof Paged p) {
				r.put("data", p.items());
				r.put("page", Map.of("next", p.next()));
			} else {
				r.put("data", data);
			}
		} catch (Fail f) {
			r.put("code", f.code);
			r.put("msg", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.put("code", 50000);
			r.put("msg", "服务器错误");
		}
		r.put("foot", Map.of("servicePhone", servicePhone == null ? "" : servicePhone));
		return r;
	}

	// ---- the calls ----

	/** One request's calls: its form fields and the base URL for images. */
	private class Calls {
		private final Map<String, String> f;
		private final String img;

		Calls(Map<String, String> form, String imgBase) {
			this.f = form;
			this.img = imgBase;
		}

		Object call(String name) {
			return switch (name) {
				case "Main_ClientGPS" -> clientGps();
				case "Main_ClientCheck" -> clientCheck();
				case "Main_CityList" -> seed.cities;
				case "Main_CommunityAutoComplete" -> communityAutoComplete();
				case "Shop_ShopGPS" -> shopGps();
				case "Shop_Detail" -> shopDetail(shop());
				case "Shop_TariffKindForShop" -> shop().Kinds.stream().map(this::kind).toList();
				case "Shop_TariffGroupList" -> kind(shop(), str("kindId")).Groups.stream().map(g -> group(g, false)).toList();
				case "Shop_TariffGroupGet" -> tariffGroupGet();
				case "Shop_Comments" -> page(comments(shop()));
				case "Shop_ShopOrder" -> shopOrder();
				case "Shop_ShopSendTimes" -> slots(shop());
				case "Shop_OrderStatus" -> orderStatus();
				case "WX_PayNotify" -> payNotify();
				case "User_SendSecret" -> sendSecret();
				case "User_Login" -> login();
				case "User_NoSecretLogin" -> noSecretLogin();
				case "User_SetFixSecret" -> setFixSecret();
				case "User_AddressSubmit" -> addressSubmit();
				case "User_AddressList" -> user().addresses.stream().map(this::address).toList();
				case "User_AddressDelete" -> addressDelete();
				case "Lanudry_Create" -> create();
				case "Lanudry_Detail" -> detail(order());
				case "Lanudry_Cancle" -> cancle();
				case "Lanudry_CommentNew" -> commentNew();
				case "Lanudry_Send" -> send();
				case "Lanudry_UserOrders" -> userOrders();
				case "Lanudry_WXPrePay" -> prePay();
				default -> throw new Fail(40400, "接口不存在");
			};
		}

		// -- form fields --

		String str(String key) {
			String v = f.get(key);
			return v == null ? "" : v.trim();
		}

		String required(String key) {
			String v = str(key);
			check(!v.isEmpty(), 40000, "缺少参数" + key);
			return v;
		}

		long num(String key) {
			return (long) parse(key, Long::parseLong);
		}

		int num(String key, int fallback) {
			return str(key).isEmpty() ? fallback : (int) num(key);
		}

		double real(String key) {
			return parse(key, Double::parseDouble);
		}

		<T> T parse(String key, java.util.function.Function<String, T> parser) {
			try {
				return parser.apply(required(key));
			} catch (NumberFormatException e) {
				throw new Fail(40000, "参数" + key + "有误");
			}
		}

		String imgUrl(String name) {
			return name == null || name.isEmpty() ? "" : img + name;
		}

		// -- lookups --

		Shop shop() {
			long id = num("shopId");
			return seed.shops.stream().filter(s -> s.ShopId == id).findFirst()
					.orElseThrow(() -> new Fail(40004, "店铺不存在"));
		}

		Kind kind(Shop shop, String id) {
			return shop.Kinds.stream().filter(k -> k.ShopTariffKindId.equals(id)).findFirst()
					.orElseThrow(() -> new Fail(40004, "分类不存在"));
		}

		User user() {
			String phone = tokens.get(str("token"));
			check(phone != null, 40001, "请先登录");
			return users.get(phone);
		}

		Order order() {
			User u = user();
			Order o = orders.get(num("orderId"));
			check(o != null && o.phone.equals(u.Phone), 40004, "订单不存在");
			return o;
		}

		Address address(User u, String id) {
			return u.addresses.stream().filter(a -> a.id.equals(id)).findFirst()
					.orElseThrow(() -> new Fail(40004, "地址不存在"));
		}

		Paged page(List<?> all) {
			int page = Math.max(1, num("page", 1)), size = num("size", 10);
			size = size < 1 ? 10 : size;
			long from = Math.min((long) (page - 1) * size, all.size());
			int to = (int) Math.min(from + size, all.size());
			return new Paged(all.subList((int) from, to), to < all.size());
		}

		// -- Main --

		Object clientGps() {
			double lng = real("lng"), lat = real("lat");
			Community best = seed.communities.stream().filter(c -> distance(lat, lng, c.Latitude, c.Longitude) <= NEAR_METRES)
					.min(Comparator.comparingDouble(c -> distance(lat, lng, c.Latitude, c.Longitude))).orElse(null);
			Map<String, Object> m = map("IsOpen", best != null, "Lng", best == null ? lng : best.Longitude,
					"Lat", best == null ? lat : best.Latitude, "CityId", best == null ? 0 : best.CityId);
			if (best != null) {
				int cityId = best.CityId;
				m.put("CityName", seed.cities.stream().filter(c -> c.CityId == cityId).map(c -> c.Name).findFirst().orElse(""));
				m.put("Address", best.Address);
			}
			return m;
		}

		Object clientCheck() {
			String v = str("version"), token = str("token");
			return map("Update", compareVersions(v, version) < 0, "Force", compareVersions(v, minVersion) < 0,
					"Relogin", !token.isEmpty() && !tokens.containsKey(token), "Version", version, "DownUrl", downUrl);
		}

		Object communityAutoComplete() {
			long cityId = num("cityId");
			String text = str("text").toLowerCase();
			int size = num("size", 10);
			return seed.communities.stream().filter(c -> c.CityId == cityId)
					.filter(c -> contains(c.Name, text) || contains(c.Spell, text) || contains(c.Address, text))
					.limit(size < 1 ? 10 : size).toList();
		}

		// -- Shop --

		Object shopGps() {
			double lng = real("lng"), lat = real("lat");
			List<Map<String, Object>> near = new ArrayList<>();
			for (Shop s : seed.shops) {
				double d = distance(lat, lng, s.Latitude, s.Longitude);
				if (d <= NEAR_METRES) {
					Map<String, Object> m = map("ShopId", s.ShopId, "Name", s.Name, "Logo", imgUrl(s.Logo), "Address", s.Address,
							"Distance", Math.round(d), "MinNumber", s.MinNumber, "Score", s.Score, "Status", s.Status,
							"Phone", s.Phone, "ServiceTimes", s.ServiceTimes, "ServiceTimesTip", hoursTip(s),
							"Images", s.Images.stream().map(this::imgUrl).toList(), "CommentCount", s.Comments.size(),
							"Longitude", s.Longitude, "Latitude", s.Latitude, "Discount", s.Discount, "IsServer", s.IsServer);
					near.add(m);
				}
			}
			near.sort(Comparator.comparingLong(m -> (Long) m.get("Distance")));
			return near;
		}

		Object shopDetail(Shop s) {
			return map("ShopId", s.ShopId, "Name", s.Name, "Logo", imgUrl(s.Logo), "Address", s.Address,
					"MinNumber", s.MinNumber, "Score", s.Score, "Phone", s.Phone, "Description", s.Description,
					"Remark", "", "ServiceTime", s.ServiceTimes, "ServiceTimeTip", hoursTip(s),
					"Images", s.Images.stream().map(this::imgUrl).toList(), "TariffImage", "",
					"CommentCount", s.Comments.size(), "Longitude", s.Longitude, "Latitude", s.Latitude,
					"Discount", s.Discount, "IsServer", s.IsServer);
		}

		Object kind(Kind k) {
			return map("ShopTariffKindId", k.ShopTariffKindId, "Name", k.Name, "Logo", imgUrl(k.Logo), "Number", 0, "Sort", k.Sort);
		}

		/** GX_TariffGroup, or with the tariffs GX_TariffGroupDetail. */
		Map<String, Object> group(Group g, boolean withTariffs) {
			double min = g.Tariffs.stream().mapToDouble(t -> t.Price).min().orElse(0);
			double max = g.Tariffs.stream().mapToDouble(t -> t.Price).max().orElse(0);
			String tip = g.Tariffs.isEmpty() ? "暂无价格" : min == max ? "¥" + money(min) : "¥" + money(min) + "-¥" + money(max);
			Map<String, Object> m = map("TariffGroupId", g.TariffGroupId, "Name", g.Name, "Icon", imgUrl(g.Icon));
			if (!withTariffs) {
				m.put("Number", 0);
			}
			m.putAll(map("MinPrice", min, "MaxPrice", max, "PriceTip", tip));
			return m;
		}

		Object tariffGroupGet() {
			Shop s = shop();
			String id = required("groupId");
			for (Kind k : s.Kinds) {
				for (Group g : k.Groups) {
					if (g.TariffGroupId.equals(id)) {
						Map<String, Object> m = group(g, true);
						m.put("TariffList", g.Tariffs.stream().map(t -> map("ShopTariffId", t.ShopTariffId,
								"TariffGroupId", g.TariffGroupId, "TariffName", t.TariffName, "TariffKindId", k.ShopTariffKindId,
								"Icon", imgUrl(g.Icon), "Price", t.Price, "DiscountPrice", discounted(s, t.Price), "Unit", t.Unit,
								"Description", t.Description, "Days", t.Days, "Number", 0)).toList());
						return m;
					}
				}
			}
			throw new Fail(40004, "分组不存在");
		}

		List<Comment> comments(Shop s) {
			List<Comment> list = new ArrayList<>(s.Comments);
			list.sort(Comparator.comparing((Comment c) -> c.Time).reversed());
			return list;
		}

		Object shopOrder() {
			Shop s = shop();
			String phone = tokens.get(str("token"));
			User u = phone == null ? null : users.get(phone);
			Map<String, Object> m = map("ShopId", s.ShopId, "IsServer", s.IsServer);
			m.put("Address", u == null || u.addresses.isEmpty() ? null : address(u.addresses.get(0)));
			m.put("Communitys", seed.communities.stream()
					.filter(c -> distance(s.Latitude, s.Longitude, c.Latitude, c.Longitude) <= NEAR_METRES).toList());
			m.put("OrderTimes", slots(s));
			return m;
		}

		/** The shop's service slots today and the next two days that have not started yet. */
		List<Map<String, Object>> slots(Shop s) {
			LocalDateTime now = LocalDateTime.now();
			List<Integer> hours = s.ServiceTimes.stream().sorted().toList();
			List<Map<String, Object>> list = new ArrayList<>();
			for (int day = 0; day < 3; day++) {
				LocalDate date = now.toLocalDate().plusDays(day);
				for (int h : hours) {
					LocalDateTime start = date.atTime(h, 0);
					if (!start.isBefore(now)) {
						list.add(map("Date", date.format(DAY), "Tip", String.format("%02d:00-%02d:00", h, h + 2),
								"DateTime", start.format(MINUTE)));
					}
				}
			}
			return list;
		}

		/** The shop app's call: moves an order to status 7, 3, 4, 5 or 6 and stamps that step. */
		Object orderStatus() {
			Order o = orders.get(num("orderId"));
			check(o != null, 40004, "订单不存在");
			int status = (int) num("status");
			check(List.of(7, 3, 4, 5, 6).contains(status) && o.status != 2, 40000, "订单状态不允许此操作");
			String now = now();
			o.status = status;
			o.updateTime = now;
			switch (status) {
				case 7 -> o.receiveTime = now;
				case 3 -> o.washingTime = now;
				case 4 -> o.washedTime = now;
				case 6 -> o.finishTime = now;
				default -> {
				}
			}
			return "";
		}

		/** WeChat's payment notice (WeChat's call, not the app's): the order's prepaid amount is paid. */
		Object payNotify() {
			// WeChat's real payment notice arrives as a signed XML body that carries the
			// merchant's order number and the amount paid, and the signature is expected to be
			// verified. Here the notice is an ordinary form call with an orderId. No signature or
			// amount is checked, and the whole order amount is marked as paid. The reply is the
			// usual JSON wrapper rather than the XML acknowledgement WeChat expects.
			Order o = orders.get(num("orderId"));
			check(o != null && o.prepayId != null, 40004, "订单不存在");
			o.isPay = true;
			o.paid = o.amount;
			return "";
		}

		// -- User --

		Object sendSecret() {
			String phone = phone();
			check(users.containsKey(phone), 60002, "手机号码还未注册");
			String code = String.format("%06d", random.nextInt(1_000_000));
			lastCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return "";
		}

		String phone() {
			String phone = str("phone");
			check(phone.matches("1[3-9]\\d{9}"), 60001, "手机号码不正确");
			return phone;
		}

		Object login() {
			String phone = str("phone"), secret = str("secret");
			User u = users.get(phone);
			check(u != null && !secret.isEmpty(), 40003, "手机或者密码错误");
			if (!secret.equals(u.Password)) {
				check(secret.equals(lastCodes.get(phone)), 40003, "手机或者密码错误");
				lastCodes.remove(phone);
			}
			return newToken(u);
		}

		Object noSecretLogin() {
			String phone = phone();
			User u = users.computeIfAbsent(phone, p -> {
				User n = new User();
				n.Phone = p;
				return n;
			});
			return newToken(u);
		}

		Object newToken(User u) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			String token = hex(b);
			tokens.put(token, u.Phone);
			return map("Phone", u.Phone, "Token", token);
		}

		Object setFixSecret() {
			User u = user();
			u.Password = required("secret");
			return "";
		}

		Object addressSubmit() {
			User u = user();
			String id = str("userAddressId");
			Address a;
			if (id.isEmpty()) {
				a = new Address();
				a.id = String.valueOf(nextAddressId++);
				u.addresses.add(0, a);
			} else {
				a = address(u, id);
			}
			a.userName = str("userName");
			a.roomNo = str("roomNo");
			a.community = str("community");
			a.phone = str("phone");
			return a.id;
		}

		Object address(Address a) {
			return map("UserAddressId", a.id, "UserName", a.userName, "UserPhone", a.phone, "UserCommunity", a.community,
					"UserRoomNo", a.roomNo);
		}

		Object addressDelete() {
			User u = user();
			u.addresses.remove(address(u, str("userAddressId")));
			return "";
		}

		// -- Lanudry (the orders) --

		Object create() {
			User u = user();
			Shop s = shop();
			Address a = address(u, str("userAddressId"));
			String getTime = required("getTime");
			List<Line> lines = new ArrayList<>();
			for (String part : str("tariffs").split(",")) {
				if (part.isBlank()) {
					continue;
				}
				String[] idNumber = part.trim().split("\\|");
				Tariff t = idNumber.length == 2 ? tariff(s, idNumber[0].trim()) : null;
				int number;
				try {
					number = Integer.parseInt(idNumber[idNumber.length - 1].trim());
				} catch (NumberFormatException e) {
					number = 0;
				}
				check(t != null && number > 0, 40000, "衣物有误:" + part);
				Line l = new Line();
				l.name = t.TariffName;
				l.price = t.Price;
				l.number = number;
				lines.add(l);
			}
			Order o = new Order();
			o.id = nextOrderId++;
			LocalDateTime now = LocalDateTime.now();
			o.code = "GX" + now.format(CODE_DAY) + String.format("%04d", nextOrderCode++ % 10000);
			o.phone = u.Phone;
			o.shop = s;
			o.orderType = num("orderType", 1);
			o.couponId = num("couponId", 0);
			o.getTime = getTime;
			o.remark = str("remark");
			o.userName = a.userName;
			o.userPhone = a.phone;
			o.userCommunity = a.community;
			o.userRoomNo = a.roomNo;
			o.confirmTime = now.format(MINUTE);
			o.updateTime = o.confirmTime;
			double sum = 0;
			for (int i = 0; i < lines.size(); i++) {
				Line l = lines.get(i);
				l.id = o.id + "-" + (i + 1);
				o.number += l.number;
				sum += l.price * l.number;
			}
			o.lines = lines;
			o.amount = discounted(s, sum);
			orders.put(o.id, o);
			return String.valueOf(o.id);
		}

		Tariff tariff(Shop s, String id) {
			return s.Kinds.stream().flatMap(k -> k.Groups.stream()).flatMap(g -> g.Tariffs.stream())
					.filter(t -> t.ShopTariffId.equals(id)).findFirst().orElse(null);
		}

		Object detail(Order o) {
			double noPay = noPay(o);
			Map<String, Object> m = map("OrderId", o.id, "OrderCode", o.code, "Status", o.status,
					"StatusTip", STATUS_TIPS.get(o.status), "CanComment", canComment(o), "CanCancle", o.status == 1,
					"CanSend", canSend(o), "IsPay", o.isPay, "Number", o.number, "Amount", o.amount,
					"UserPhone", o.userPhone, "UserCommunity", o.userCommunity, "UserRoomNo", o.userRoomNo,
					"GetTime", o.getTime, "SendTime", o.sendTime, "ReceiveTime", o.receiveTime, "WashingTime", o.washingTime,
					"CancleTime", o.cancleTime, "WashedTime", o.washedTime, "FinishTime", o.finishTime,
					"ConfirmTime", o.confirmTime, "UpdateTime", o.updateTime, "NoPayAmount", noPay,
					"PayTip", o.isPay ? "已付款" : noPay > 0 ? "待支付¥" + money(noPay) : "无需支付", "Remark", o.remark,
					"Shop", shopSimple(o.shop));
			if (o.comment != null) {
				m.put("Comment", map("Score", o.comment.Score, "Time", o.comment.Time, "Content", o.comment.Content));
			}
			m.put("TariffList", o.lines.stream().map(l -> map("OrderTariffId", l.id, "OrderId", o.id, "Name", l.name,
					"Price", l.price, "Number", l.number, "ServiceKinds", "无", "ServiceKindsPrice", 0, "IsSended", false,
					"IsWashed", false, "Flaws", "无", "Accessorys", "无", "Color", "", "Remark", "")).toList());
			return m;
		}

		Object shopSimple(Shop s) {
			return map("ShopId", s.ShopId, "Name", s.Name, "Logo", imgUrl(s.Logo), "Address", s.Address,
					"ContactPerson", s.ContactPerson, "Phone", s.Phone);
		}

		Object cancle() {
			Order o = order();
			check(o.status == 1, 40000, "订单已不能取消");
			o.status = 2;
			o.cancleTime = now();
			o.updateTime = o.cancleTime;
			o.cancelReason = str("reason");
			return "";
		}

		Object commentNew() {
			Order o = order();
			check(canComment(o), 40000, "订单不能评论");
			long score = num("score");
			check(score >= 1 && score <= 5, 40000, "评分应为1-5");
			Comment c = new Comment();
			c.Score = score;
			c.UserPhone = o.phone.length() == 11 ? o.phone.substring(0, 3) + "****" + o.phone.substring(7) : o.phone;
			c.Time = now();
			c.Content = str("content");
			c.UserCommunityName = o.userCommunity;
			o.comment = c;
			o.shop.Comments.add(0, c);
			return "";
		}

		Object send() {
			Order o = order();
			check(canSend(o), 40000, "订单现在不能预约送衣");
			o.sendTime = required("sendTime");
			o.sendRemark = str("remark");
			o.updateTime = now();
			return "";
		}

		Object userOrders() {
			User u = user();
			List<Order> mine = new ArrayList<>();
			for (Order o : orders.values()) {
				if (o.phone.equals(u.Phone)) {
					mine.add(0, o);
				}
			}
			Paged p = page(mine);
			return new Paged(p.items().stream().map(x -> {
				Order o = (Order) x;
				return map("OrderId", o.id, "OrderCode", o.code, "Status", String.valueOf(o.status),
						"StatusTip", STATUS_TIPS.get(o.status), "CanComment", canComment(o), "CanCancle", o.status == 1,
						"CanSend", canSend(o), "IsPay", o.isPay, "GetTime", o.getTime, "SendTime", o.sendTime,
						"ConfirmTime", o.confirmTime, "Amount", o.amount, "Shop", shopSimple(o.shop));
			}).toList(), p.next());
		}

		Object prePay() {
			Order o = order();
			check(noPay(o) > 0, 40000, "订单无需支付");
			byte[] b = new byte[16];
			random.nextBytes(b);
			// The prepay ID is made up here as "wx" followed by 20 random digits, and WeChat is
			// never contacted. With WeChat's real app payment, the merchant's server obtains the
			// prepay ID from WeChat's unified-order API. The signature below is still built over
			// the fields the app passes to PayReq.
			StringBuilder prepay = new StringBuilder("wx");
			for (int i = 0; i < 20; i++) {
				prepay.append(random.nextInt(10));
			}
			o.prepayId = prepay.toString();
			String nonce = hex(b), time = String.valueOf(System.currentTimeMillis() / 1000);
			String signed = "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
					+ "&prepayid=" + o.prepayId + "&timestamp=" + time + "&key=" + payKey;
			return map("AppId", appId, "PartnerId", partnerId, "PrepayId", o.prepayId, "Package", "Sign=WXPay",
					"NonceStr", nonce, "TimeStamp", time, "Sign", md5(signed).toUpperCase());
		}
	}

	// ---- helpers ----

	private static void check(boolean ok, int code, String msg) {
		if (!ok) {
			throw new Fail(code, msg);
		}
	}

	private static boolean canComment(Order o) {
		return o.status == 6 && o.comment == null;
	}

	private static boolean canSend(Order o) {
		return o.status == 4 && o.sendTime.isEmpty();
	}

	private static double noPay(Order o) {
		return o.isPay || o.status == 2 ? 0 : Math.max(0, round2(o.amount - o.paid));
	}

	/** price times Discount/10 when 0 &lt; Discount &lt; 10, rounded to cents. */
	private static double discounted(Shop s, double price) {
		return round2(s.Discount > 0 && s.Discount < 10 ? price * s.Discount / 10 : price);
	}

	private static double round2(double x) {
		return Math.round(x * 100) / 100.0;
	}

	/** 10.0 → "10", 12.50 → "12.5". */
	private static String money(double x) {
		return BigDecimal.valueOf(x).stripTrailingZeros().toPlainString();
	}

	private static String hoursTip(Shop s) {
		if (s.ServiceTimes.isEmpty()) {
			return "";
		}
		int first = s.ServiceTimes.stream().min(Integer::compare).get();
		int last = s.ServiceTimes.stream().max(Integer::compare).get();
		return String.format("%02d:00-%02d:00", first, last + 2);
	}

	private static String now() {
		return LocalDateTime.now().format(MINUTE);
	}

	private static boolean contains(String field, String lowerText) {
		return field != null && field.toLowerCase().contains(lowerText);
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Compares dotted versions part by part as numbers ("1.10" &gt; "1.9"); missing parts count as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(part(x, i), part(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String hex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
