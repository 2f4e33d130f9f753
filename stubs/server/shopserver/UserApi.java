/*
 * Part of the shop server stand-in (see ShopServer): login, register, logout, profile, areas,
 * addresses, favourites, coupons, points history, feedback.
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

class UserApi {
	private final ShopServer s;

	UserApi(ShopServer s) {
		this.s = s;
	}

	void register() {
		s.route("/api/user/login", this::login);
		s.route("/api/user/register", this::signUp);
		s.route("/api/user/logout", this::logout);
		s.route("/api/user/info", this::info);
		s.route("/api/user/update", this::update);
		s.route("/api/area/list", this::areas);
		s.route("/api/address/list", r -> {
			JSONArray a = addresses(r.user());
			// No addresses: no data at all, so the list screen shows its empty view.
			return ShopServer.ok(a.isEmpty() ? null : a);
		});
		s.route("/api/address/add", r -> saveAddress(r, null));
		s.route("/api/address/edit", r -> saveAddress(r, address(r)));
		s.route("/api/address/default", this::defaultAddress);
		s.route("/api/address/delete", this::deleteAddress);
		s.route("/api/goods/collect", this::collect);
		s.route("/api/user/collections", this::collections);
		s.route("/api/user/coupons", this::coupons);
		s.route("/api/user/points", this::points);
		s.route("/api/feedback/add", this::feedback);
	}

	// ---------------------------------------------------------------- account

	private Object login(Req r) {
		String phone = r.get("userName", "phone", "mobile", "cellphone", "username"), pwd = r.get("password", "pwd");
		if (phone.isEmpty() || pwd.isEmpty()) {
			return ShopServer.fail("请输入手机号和密码");
		}
		JSONObject u = s.find("users", "phone", phone);
		if (u == null || !pwd.equals(u.getString("password"))) {
			return ShopServer.fail("用户名或密码错误");
		}
		return ShopServer.ok(session(u), "登录成功");
	}

	private JSONObject session(JSONObject u) {
		String token = ShopServer.newToken();
		s.sessions().put(token, u.getString("userId"));
		JSONObject d = profile(u);
		d.put("appToken", token);
		return d;
	}

	private Object signUp(Req r) {
		String phone = r.get("phone", "userName", "mobile", "cellphone"), pwd = r.get("password", "pwd");
		if (!phone.matches("1\\d{10}")) {
			return ShopServer.fail("请输入正确的手机号码");
		}
		if (pwd.length() < 6) {
			return ShopServer.fail("密码不能少于6位");
		}
		if (s.find("users", "phone", phone) != null) {
			return ShopServer.fail("该手机号已注册");
		}
		JSONObject u = new JSONObject(true);
		u.put("userId", s.nextId("users", "userId"));
		u.put("phone", phone);
		u.put("password", pwd);
		u.put("real_name", r.get("trueName", "real_name", "realName"));
		u.put("email", r.get("email"));
		u.put("companyName", r.get("companyName"));
		u.put("provinceId", r.get("provinceId"));
		u.put("cityId", r.get("cityId"));
		u.put("districtId", r.get("districtId"));
		u.put("point", 0);
		u.put("balance", 0.0);
		u.put("credit", 0.0);
		s.arr("users").add(u);
		addPoints(u, 100, "注册赠送");
		return ShopServer.ok(session(u), "注册成功");
	}

	private Object logout(Req r) {
		String token = r.h.get("apptoken");
		if (token != null && s.sessions().remove(token) != null) {
			return ShopServer.ok(null, "已退出登录");
		}
		s.sessions().values().removeIf(uid -> uid.equals(r.get("userId")));
		return ShopServer.ok(null, "已退出登录");
	}

	private JSONObject profile(JSONObject u) {
		JSONObject d = ShopServer.pick(u, "userId", "phone", "real_name", "email", "companyName", "provinceId", "cityId", "districtId", "point");
		d.put("userName", u.getString("phone"));
		d.put("cellphone", u.getString("phone"));
		d.put("cityName", areaName(u.getString("provinceId"), u.getString("cityId"), u.getString("districtId")).trim());
		return d;
	}

	private Object info(Req r) {
		String token = r.h.get("apptoken");
		if (r.get("userId").matches("0*") && (token == null || token.isEmpty() || "null".equals(token))) {
			// A guest on the "me" tab: the service phone and zero counts.
			JSONObject d = new JSONObject(true);
			d.put("servicePhone", s.db.getJSONObject("company").getString("servicePhone"));
			d.put("point", 0);
			d.put("collectCount", 0);
			d.put("couponCount", 0);
			return ShopServer.ok(d);
		}
		JSONObject u = r.user();
		String uid = u.getString("userId");
		JSONObject d = profile(u);
		d.put("collectCount", s.rows("favourites", "userId", uid).size());
		int coupons = 0;
		for (JSONObject c : s.rows("userCoupons", "userId", uid)) {
			coupons += c.getIntValue("status") == 0 ? 1 : 0;
		}
		d.put("couponCount", coupons);
		d.put("servicePhone", s.db.getJSONObject("company").getString("servicePhone"));
		return ShopServer.ok(d);
	}

	private Object update(Req r) {
		JSONObject u = r.user();
		String email = r.get("email");
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return ShopServer.fail("邮箱格式不正确");
		}
		u.put("real_name", r.get("trueName", "real_name"));
		u.put("email", email);
		for (String k : new String[] {"companyName", "provinceId", "cityId", "districtId"}) {
			if (!r.get(k).isEmpty()) {
				u.put(k, r.get(k));
			}
		}
		return ShopServer.ok(profile(u), "修改成功");
	}

	/** Adds (or with a negative amount takes) points and writes the history row. */
	void addPoints(JSONObject u, int point, String why) {
		u.put("point", u.getIntValue("point") + point);
		JSONObject log = new JSONObject(true);
		log.put("userId", u.getString("userId"));
		log.put("createdAt", ShopServer.now());
		log.put("point", Math.abs(point));
		log.put("logType", point >= 0 ? 1 : 2);
		log.put("logSubclassTypeName", why);
		s.arr("pointLogs").add(log);
	}

	// ---------------------------------------------------------------- areas and addresses

	private Object areas(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject area : s.rows("areas", "parentId", r.get("parentId").isEmpty() ? "0" : r.get("parentId"))) {
			a.add(ShopServer.pick(area, "regionId", "regionName"));
		}
		return ShopServer.ok(a);
	}

	String areaName(String... ids) {
		StringBuilder b = new StringBuilder();
		for (String id : ids) {
			JSONObject a = s.find("areas", "regionId", id);
			if (a != null) {
				b.append(a.getString("regionName")).append(' ');
			}
		}
		return b.toString();
	}

	/** A user's addresses as the app reads them (default first). */
	JSONArray addresses(JSONObject u) {
		JSONArray a = new JSONArray();
		for (JSONObject ad : s.rows("addresses", "userId", u.getString("userId"))) {
			JSONObject o = addressView(ad);
			a.add("1".equals(ad.getString("isDefault")) ? 0 : a.size(), o);
		}
		return a;
	}

	JSONObject addressView(JSONObject ad) {
		JSONObject o = ShopServer.pick(ad, "addressId", "recipient", "recipientMobile", "provinceId", "cityId", "districtId", "address", "isDefault");
		o.put("distinctId", ad.getString("districtId"));
		o.put("pcdName", areaName(ad.getString("provinceId"), ad.getString("cityId"), ad.getString("districtId")).trim());
		return o;
	}

	/** The user's address named by addressId. */
	private JSONObject address(Req r) {
		JSONObject u = r.user();
		JSONObject ad = s.find("addresses", "addressId", r.get("addressId"));
		if (ad == null || !ad.getString("userId").equals(u.getString("userId"))) {
			throw new Fail(0, "该地址不存在");
		}
		return ad;
	}

	private Object saveAddress(Req r, JSONObject ad) {
		JSONObject u = r.user();
		String district = r.get("districtId", "distinctId");
		if (r.get("recipient").isEmpty()) {
			return ShopServer.fail("请填写收货人姓名");
		}
		if (!r.get("recipientMobile").matches("1\\d{10}")) {
			return ShopServer.fail("请输入正确的手机号码");
		}
		JSONObject dist = s.find("areas", "regionId", district), city = s.find("areas", "regionId", r.get("cityId"));
		if (dist == null || city == null || !dist.getString("parentId").equals(city.getString("regionId"))
				|| !city.getString("parentId").equals(r.get("provinceId"))) {
			return ShopServer.fail("请选择所在地区");
		}
		if (r.get("address").isEmpty()) {
			return ShopServer.fail("请输入详细地址");
		}
		List<JSONObject> mine = s.rows("addresses", "userId", u.getString("userId"));
		if (ad == null) {
			ad = new JSONObject(true);
			ad.put("addressId", s.nextId("addresses", "addressId"));
			ad.put("userId", u.getString("userId"));
			s.arr("addresses").add(ad);
		}
		ad.put("recipient", r.get("recipient"));
		ad.put("recipientMobile", r.get("recipientMobile"));
		ad.put("provinceId", r.get("provinceId"));
		ad.put("cityId", r.get("cityId"));
		ad.put("districtId", district);
		ad.put("address", r.get("address"));
		boolean def = "1".equals(r.get("isDefault"));
		for (JSONObject other : mine) {
			other.put("isDefault", def ? "0" : other.getString("isDefault"));
		}
		ad.put("isDefault", def ? "1" : "0");
		// One address of the user is always the default.
		if (s.rows("addresses", "userId", u.getString("userId")).stream().noneMatch(a -> "1".equals(a.getString("isDefault")))) {
			ad.put("isDefault", "1");
		}
		return ShopServer.ok(addressView(ad), "保存成功");
	}

	private Object defaultAddress(Req r) {
		JSONObject ad = address(r);
		for (JSONObject other : s.rows("addresses", "userId", ad.getString("userId"))) {
			other.put("isDefault", "0");
		}
		ad.put("isDefault", "1");
		return ShopServer.ok(addressView(ad), "设置成功");
	}

	private Object deleteAddress(Req r) {
		JSONObject ad = address(r);
		s.arr("addresses").remove(ad);
		List<JSONObject> left = s.rows("addresses", "userId", ad.getString("userId"));
		if ("1".equals(ad.getString("isDefault")) && !left.isEmpty()) {
			left.get(0).put("isDefault", "1");
		}
		return ShopServer.ok(null, "删除成功");
	}

	// ---------------------------------------------------------------- favourites, coupons, points, feedback

	private Object collect(Req r) {
		JSONObject u = r.user();
		JSONObject g = s.find("goods", "id", r.get("goodsId"));
		if (g == null) {
			return ShopServer.fail("该商品不存在");
		}
		JSONObject d = new JSONObject();
		JSONObject f = null;
		for (JSONObject row : s.rows("favourites", "userId", u.getString("userId"))) {
			f = row.getString("goodsId").equals(g.getString("id")) ? row : f;
		}
		if (f != null) {
			s.arr("favourites").remove(f);
			d.put("isCollection", "0");
			return ShopServer.ok(d, "已取消收藏");
		}
		f = new JSONObject(true);
		f.put("userId", u.getString("userId"));
		f.put("goodsId", g.getString("id"));
		f.put("createdAt", ShopServer.now());
		s.arr("favourites").add(f);
		d.put("isCollection", "1");
		return ShopServer.ok(d, "收藏成功");
	}

	private Object collections(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : s.rows("favourites", "userId", r.user().getString("userId"))) {
			JSONObject g = s.find("goods", "id", f.getString("goodsId"));
			JSONObject o = ShopServer.pick(g, "id", "title");
			o.put("file_name", g.getJSONArray("images").getString(0));
			String price = CatalogApi.minPrice(g);
			o.put("good_price", price == null ? "" : price);
			o.put("is_sell", g.getJSONArray("stores").isEmpty() ? 0 : 1);
			o.put("createdAt", f.getString("createdAt"));
			rows.add(o);
		}
		ShopServer.newest(rows);
		return ShopServer.ok(ShopServer.page(rows, r, "list", "totalPage"));
	}

	/** A coupon row as the app reads it. */
	JSONObject couponView(JSONObject uc) {
		JSONObject c = s.find("coupons", "couponId", uc.getIntValue("couponId"));
		JSONObject o = ShopServer.pick(c, "couponId", "agentId", "couponName", "couponAmount", "minAmount", "beginDate", "endDate");
		o.put("companyName", s.find("sellers", "sellerId", c.getString("agentId")).getString("companyName"));
		o.put("status", uc.getIntValue("status"));
		return o;
	}

	private Object coupons(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject uc : s.rows("userCoupons", "userId", r.user().getString("userId"))) {
			if (r.get("status").isEmpty() || r.get("status").equals(uc.getString("status"))) {
				rows.add(couponView(uc));
			}
		}
		return ShopServer.ok(ShopServer.page(rows, r, "list", "totalPage"));
	}

	private Object points(Req r) {
		JSONObject u = r.user();
		List<JSONObject> rows = s.rows("pointLogs", "userId", u.getString("userId"));
		ShopServer.newest(rows);
		JSONObject d = ShopServer.page(rows, r, "list", "totalPage");
		d.put("balancePoint", u.getIntValue("point"));
		return ShopServer.ok(d);
	}

	private Object feedback(Req r) {
		String content = r.get("content", "message", "suggest");
		if (content.isEmpty()) {
			return ShopServer.fail("请填写反馈内容");
		}
		JSONObject f = new JSONObject(true);
		f.put("userId", r.get("userId"));
		f.put("content", content);
		f.put("contact", r.get("contact", "phone"));
		f.put("createdAt", ShopServer.now());
		s.arr("feedbacks").add(f);
		return ShopServer.ok(null, "提交成功，感谢您的反馈");
	}
}
