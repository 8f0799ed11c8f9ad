// Stand-in for the laundry client's own backend server, which can't be had.
// The in-memory state: the seed file's shapes (stubs/data.json) plus users, addresses and orders.
package washserver;

import java.util.ArrayList;
import java.util.List;

/** Holder of the server's state classes. Seed field names are the wire names where sent as-is. */
final class Model {

	private Model() {
	}

	/** The whole seed file. */
	static class Seed {
		String version = "1.0", minVersion = "0.5", downUrl = "", servicePhone = "";
		List<City> cities = new ArrayList<>();
		List<Community> communities = new ArrayList<>();
		List<Shop> shops = new ArrayList<>();
		List<User> users = new ArrayList<>();
	}

	/** Sent as GX_City; Index is filled with the first letter of Spell on load. */
	static class City {
		int CityId, ProvinceId;
		String Name, Index, Spell;
		boolean IsHot;
	}

	/** Sent as GX_Community. */
	static class Community {
		int CommunityId, CityId;
		String Name, Address, Spell;
		double Longitude, Latitude;
	}

	/** ServiceTimes holds the start hours of the two-hour service slots. */
	static class Shop {
		int ShopId;
		String Name, Logo, Address, Status, Phone, ContactPerson, Description;
		double MinNumber, Score, Longitude, Latitude, Discount;
		boolean IsServer;
		List<Integer> ServiceTimes = new ArrayList<>();
		List<String> Images = new ArrayList<>();
		List<Kind> Kinds = new ArrayList<>();
		List<Comment> Comments = new ArrayList<>();
	}

	static class Kind {
		String ShopTariffKindId, Name, Logo;
		int Sort;
		List<Group> Groups = new ArrayList<>();
	}

	static class Group {
		String TariffGroupId, Name, Icon;
		List<Tariff> Tariffs = new ArrayList<>();
	}

	static class Tariff {
		String ShopTariffId, TariffName, Unit, Description;
		double Price;
		int Days;
	}

	/** Sent as GX_Comment. */
	static class Comment {
		double Score;
		String UserPhone, Time, Content, UserCommunityName;
	}

	/** Password is the fixed password (null until set); addresses are newest first. */
	static class User {
		String Phone, Password;
		transient List<Address> addresses = new ArrayList<>();
	}

	static class Address {
		String id, userName, phone, community, roomNo;
	}

	/** One order row (GX_OrderTarriff). */
	static class Line {
		String id, name;
		double price;
		int number;
	}

	/** An order; the address fields are copied at creation, so deleting the address keeps them. */
	static class Order {
		long id;
		String code, phone, prepayId;
		Shop shop;
		int status = 1, orderType, couponId, number;
		double amount, paid;
		boolean isPay;
		String getTime, remark, userName, userPhone, userCommunity, userRoomNo;
		String confirmTime = "", receiveTime = "", washingTime = "", washedTime = "", finishTime = "";
		String cancleTime = "", sendTime = "", sendRemark = "", updateTime = "", cancelReason = "";
		List<Line> lines = new ArrayList<>();
		Comment comment;
	}
}
