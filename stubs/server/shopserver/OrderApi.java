/*
 * Part of the shop server stand-in (see ShopServer): cart, buy now, order preview and creation,
 * order list/detail/cancel/confirm, refunds, payment (balance, offline, points; online gateways
 * are never paid here), credits shop and points exchange.
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

class OrderApi {
	private final ShopServer s;
	private final UserApi users;

	OrderApi(ShopServer s) {
		this.s = s;
		this.users = new UserApi(s);
	}

	void register() {
		s.route("/api/cart/list", r -> ShopServer.ok(cartView(r.user())));
		s.route("/api/cart/count", r -> {
			JSONObject d = new JSONObject();
			d.put("cartCount", cartCount(r.user()));
			return ShopServer.ok(d);
		});
		s.route("/api/cart/add", this::addToCart);
		s.route("/api/cart/update", this::updateCart);
		s.route("/api/cart/check", this::checkCart);
		s.route("/api/cart/delete", this::deleteCart);
		s.route("/api/order/show", this::orderShow);
		s.route("/api/order/buynow", this::buyNow);
		s.route("/api/order/create", this::orderCreate);
		s.route("/api/order/list", this::orderList);
		s.route("/api/order/detail", this::orderDetail);
		s.route("/api/order/update", this::orderUpdate);
		s.route("/api/order/refunds", this::refunds);
		s.route("/api/pay/list", this::payList);
		s.route("/api/pay/pay", this::pay);
		s.route("/api/credits/list", this::creditsList);
		s.route("/api/credits/detail", this::creditsDetail);
		s.route("/api/credits/buy", this::creditsBuy);
		s.route("/api/credits/submit", this::creditsSubmit);
	}

	/** One goods line of a cart or an order: goods, seller's store row, spec, quantity. */
	static class Line {
		JSONObject g, store, spec, cart;
		int qty;

		double price() {
			return CatalogApi.price(store, spec);
		}

		String specId() {
			return spec == null ? "" : spec.getString("id");
		}
	}

	private Line line(String goodsId, String sellerId, String specId, int qty) {
		Line l = new Line();
		l.g = s.find("goods", "id", goodsId);
		if (l.g == null) {
			throw new Fail(0, "该商品不存在");
		}
		for (Object o : l.g.getJSONArray("stores")) {
			l.store = ((JSONObject) o).getString("sellerId").equals(sellerId) ? (JSONObject) o : l.store;
		}
		if (l.store == null) {
			throw new Fail(0, "该商家暂未销售该商品");
		}
		l.spec = CatalogApi.spec(l.g, specId);
		l.qty = qty;
		return l;
	}

	private Line line(JSONObject cart) {
		Line l = line(cart.getString("goodsId"), cart.getString("sellerId"), cart.getString("standardId"), cart.getIntValue("quantity"));
		l.cart = cart;
		return l;
	}

	/** The seller's buying rules: stock, least number, multiples. */
	private static void checkQuantity(Line l, int qty) {
		int least = Math.max(1, l.store.getIntValue("least_order_number"));
		if (qty < 1) {
			throw new Fail(0, "请输入购买数量");
		}
		if (qty > l.store.getIntValue("sku")) {
			throw new Fail(0, "库存不足");
		}
		if (qty < least) {
			throw new Fail(0, "该商品最少购买" + least + l.g.getString("unit_title"));
		}
		if (l.store.getIntValue("is_order_multiple") == 1 && qty % least != 0) {
			throw new Fail(0, "该商品须按" + least + "的倍数购买");
		}
	}

	// ---------------------------------------------------------------- cart

	private List<JSONObject> cart(JSONObject u) {
		return s.rows("carts", "userId", u.getString("userId"));
	}

	private int cartCount(JSONObject u) {
		int n = 0;
		for (JSONObject c : cart(u)) {
			n += c.getIntValue("quantity");
		}
		return n;
	}

	private String selectTotal(JSONObject u) {
		double sum = 0;
		for (JSONObject c : cart(u)) {
			if (c.getBooleanValue("checked")) {
				Line l = line(c);
				sum += l.price() * l.qty;
			}
		}
		return ShopServer.money(sum);
	}

	private JSONObject total(JSONObject u) {
		JSONObject d = new JSONObject();
		d.put("selectTotalPrice", selectTotal(u));
		return d;
	}

	private JSONObject cartView(JSONObject u) {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject c : cart(u)) {
			Line l = line(c);
			JSONObject group = groups.computeIfAbsent(c.getString("sellerId"), id -> {
				JSONObject gr = new JSONObject(true);
				gr.put("companyName", s.find("sellers", "sellerId", id).getString("companyName"));
				gr.put("userId", u.getString("userId"));
				gr.put("sellerId", id);
				gr.put("goods", new JSONArray());
				return gr;
			});
			JSONObject row = new JSONObject(true);
			row.put("cartId", c.getString("cartId"));
			row.put("goodsId", l.g.getString("id"));
			row.put("goodsImage", l.g.getJSONArray("images").getString(0));
			row.put("goodsName", l.g.getString("title"));
			row.put("is_check", c.getBooleanValue("checked"));
			row.put("price", ShopServer.money(l.price()));
			row.put("quantity", l.qty);
			row.put("overSku", l.qty > l.store.getIntValue("sku") ? 1 : 0);
			row.put("goodsAgentSku", l.store.getIntValue("sku"));
			row.put("goodsAgentStatus", 1);
			row.put("goodsStandardId", l.specId());
			row.put("goodsStandardName", l.spec == null ? "" : l.spec.getString("title"));
			row.put("is_order_multiple", l.store.getIntValue("is_order_multiple"));
			row.put("least_order_number", Math.max(1, l.store.getIntValue("least_order_number")));
			row.put("sour_order_multiple", l.store.getIntValue("is_order_multiple"));
			group.getJSONArray("goods").add(row);
		}
		JSONObject d = new JSONObject(true);
		d.put("agentList", new JSONArray(new ArrayList<Object>(groups.values())));
		d.put("selectTotalPrice", selectTotal(u));
		return d;
	}

	private JSONObject cartRow(JSONObject u, Line l) {
		for (JSONObject c : cart(u)) {
			if (c.getString("goodsId").equals(l.g.getString("id")) && c.getString("sellerId").equals(l.store.getString("sellerId"))
					&& c.getString("standardId").equals(l.specId())) {
				return c;
			}
		}
		return null;
	}

	private Object addToCart(Req r) {
		JSONObject u = r.user();
		Line l = line(r.get("goodsId"), r.get("sellerId"), r.get("goodsStandardId"), r.num("quantity", 0));
		checkQuantity(l, l.qty);
		JSONObject c = cartRow(u, l);
		int qty = l.qty + (c == null ? 0 : c.getIntValue("quantity"));
		if (qty > l.store.getIntValue("sku")) {
			return ShopServer.fail("库存不足");
		}
		if (c == null) {
			c = new JSONObject(true);
			c.put("cartId", s.nextId("carts", "cartId"));
			c.put("userId", u.getString("userId"));
			c.put("goodsId", l.g.getString("id"));
			c.put("sellerId", l.store.getString("sellerId"));
			c.put("standardId", l.specId());
			c.put("checked", true);
			s.arr("carts").add(c);
		}
		c.put("quantity", qty);
		JSONObject d = new JSONObject();
		d.put("total", cartCount(u));
		return ShopServer.ok(d, "加入购物车成功");
	}

	private Object updateCart(Req r) {
		JSONObject u = r.user();
		Line l = line(r.get("goodsId"), r.get("sellerId"), r.get("goodsStandardId"), r.num("quantity", 0));
		JSONObject c = cartRow(u, l);
		if (c == null) {
			return ShopServer.fail("购物车中没有该商品");
		}
		checkQuantity(l, l.qty);
		c.put("quantity", l.qty);
		return ShopServer.ok(total(u));
	}

	private Object checkCart(Req r) {
		JSONObject u = r.user();
		String type = r.get("type");
		if ("1".equals(type)) {
			JSONObject c = s.find("carts", "cartId", r.get("cartId"));
			if (c == null || !c.getString("userId").equals(u.getString("userId"))) {
				return ShopServer.fail("购物车中没有该商品");
			}
			c.put("checked", !c.getBooleanValue("checked"));
		} else if ("2".equals(type) || "3".equals(type)) {
			for (JSONObject c : cart(u)) {
				c.put("checked", "2".equals(type));
			}
		} else {
			return ShopServer.fail("参数错误");
		}
		return ShopServer.ok(total(u));
	}

	private Object deleteCart(Req r) {
		JSONObject u = r.user();
		int removed = 0;
		for (String id : r.get("cartId").split(",")) {
			JSONObject c = s.find("carts", "cartId", id);
			if (c != null && c.getString("userId").equals(u.getString("userId"))) {
				s.arr("carts").remove(c);
				removed++;
			}
		}
		return removed == 0 ? ShopServer.fail("购物车中没有该商品") : ShopServer.ok(total(u), "删除成功");
	}

	// ---------------------------------------------------------------- order preview

	/** Checked cart rows, of one seller when sellerId is given. */
	private List<Line> checkedLines(JSONObject u, String sellerId) {
		List<Line> lines = new ArrayList<>();
		for (JSONObject c : cart(u)) {
			if (c.getBooleanValue("checked") && (sellerId.isEmpty() || sellerId.equals(c.getString("sellerId")))) {
				lines.add(line(c));
			}
		}
		return lines;
	}

	private Map<String, List<Line>> bySeller(List<Line> lines) {
		Map<String, List<Line>> map = new LinkedHashMap<>();
		for (Line l : lines) {
			map.computeIfAbsent(l.store.getString("sellerId"), k -> new ArrayList<>()).add(l);
		}
		return map;
	}

	private static double amount(List<Line> lines) {
		double sum = 0;
		for (Line l : lines) {
			sum += l.price() * l.qty;
		}
		return sum;
	}

	/** The money off of the promotions (reduce) whose quantity (minQuantity) the ordered goods reach. */
	private static double privilege(List<Line> lines) {
		double off = 0;
		for (Line l : lines) {
			for (Object p : l.store.getJSONArray("promotions")) {
				JSONObject pr = (JSONObject) p;
				if (pr.containsKey("reduce") && l.qty >= pr.getIntValue("minQuantity")) {
					off += pr.getDoubleValue("reduce");
				}
			}
		}
		return off;
	}

	private Object orderShow(Req r) {
		JSONObject u = r.user();
		List<Line> lines = checkedLines(u, r.get("sellerId"));
		if (lines.isEmpty()) {
			return ShopServer.fail("您还没有选中宝贝哦！");
		}
		for (Line l : lines) {
			if (l.qty > l.store.getIntValue("sku")) {
				return ShopServer.fail(l.g.getString("title") + " 库存不足");
			}
		}
		Map<String, List<Line>> sellers = bySeller(lines);
		if (sellers.size() > 1) {
			JSONArray a = new JSONArray();
			for (Map.Entry<String, List<Line>> e : sellers.entrySet()) {
				JSONObject o = new JSONObject(true);
				o.put("sellerId", e.getKey());
				o.put("companyName", s.find("sellers", "sellerId", e.getKey()).getString("companyName"));
				o.put("goodsCount", e.getValue().size());
				o.put("totalPrice", ShopServer.money(amount(e.getValue())));
				a.add(o);
			}
			JSONObject o = ShopServer.ok(a, "请选择一个商家结算");
			o.put("status", 2);
			return o;
		}
		return ShopServer.ok(preview(u, lines, false));
	}

	private Object buyNow(Req r) {
		JSONObject u = r.user();
		Line l = line(r.get("goodsId"), r.get("sellerId"), r.get("goodsStandardId"), r.num("quantity", 0));
		checkQuantity(l, l.qty);
		return ShopServer.ok(preview(u, List.of(l), false));
	}

	private static JSONObject gateway(String... kv) {
		JSONObject o = new JSONObject(true);
		o.put("is_abled", "1");
		o.put("is_enabled", "1");
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Delivery choices of a seller for a goods amount: normal is free from the seller's freeOver. */
	private JSONArray express(JSONObject seller, double goodsAmount) {
		JSONArray a = new JSONArray();
		for (Object o : seller.getJSONArray("express")) {
			JSONObject e = (JSONObject) o;
			boolean free = "0".equals(e.getString("distributionType")) && goodsAmount >= seller.getDoubleValue("freeOver");
			JSONObject x = ShopServer.pick(e, "expressId", "distributionType");
			x.put("agentId", seller.getString("sellerId"));
			x.put("isFree", free ? "1" : "0");
			x.put("price", free ? "0.00" : e.getString("price"));
			a.add(x);
		}
		return a;
	}

	/** The unused coupons of the user for a seller that the goods amount reaches. */
	private JSONArray usableCoupons(JSONObject u, String sellerId, double goodsAmount) {
		JSONArray a = new JSONArray();
		for (JSONObject uc : s.rows("userCoupons", "userId", u.getString("userId"))) {
			JSONObject c = users.couponView(uc);
			if (uc.getIntValue("status") == 0 && c.getString("agentId").equals(sellerId) && goodsAmount >= c.getDoubleValue("minAmount")) {
				a.add(c);
			}
		}
		return a;
	}

	/** What OrderSubmitActivity / CreditOrderSubmitActivity show: address, sellers, goods, delivery, coupons, gateways. */
	private JSONObject preview(JSONObject u, List<Line> lines, boolean credits) {
		JSONObject d = new JSONObject(true);
		JSONObject gw = new JSONObject(true);
		gw.put("offlinepay", gateway());
		gw.put("alipay", gateway("partner", "2088000000000000", "seller_email", "pay@store.example", "notify_url", "http://api.store.example/api/pay/notify"));
		gw.put("wxpay", gateway("appid", "wx0000000000000000", "mchid", "1230000000", "notify_url",
				"http://api.store.example/api/pay/notify"));
		if (credits) {
			gw.put("pointpay", gateway());
		}
		d.put("gateways", gw);
		JSONArray addresses = users.addresses(u);
		if (!addresses.isEmpty()) {
			d.put("userAddresses", addresses.getJSONObject(0));
		}
		JSONArray cartGoods = new JSONArray();
		double all = 0;
		for (Map.Entry<String, List<Line>> e : bySeller(lines).entrySet()) {
			JSONObject seller = s.find("sellers", "sellerId", e.getKey());
			double amount = credits ? 0 : amount(e.getValue());
			double off = credits ? 0 : privilege(e.getValue());
			all += amount - off;
			JSONObject cg = new JSONObject(true);
			cg.put("agentInfo", ShopServer.pick(seller, "sellerCode", "cellphone", "truename", "companyName", "email", "sellerId"));
			int points = 0;
			JSONArray carts = new JSONArray(), promos = new JSONArray();
			for (Line l : e.getValue()) {
				JSONObject c = new JSONObject(true);
				c.put("cartId", l.cart == null ? "" : l.cart.getString("cartId"));
				c.put("sellerId", e.getKey());
				c.put("goodsId", l.g.getString("id"));
				c.put("goodsCode", l.g.getString("code"));
				c.put("goodsName", l.g.getString("title"));
				c.put("price", ShopServer.money(l.price()));
				c.put("point", l.g.getIntValue("point"));
				c.put("quantity", l.qty);
				c.put("goodsIamge", l.g.getJSONArray("images").getString(0));
				c.put("goodsStandardId", l.specId());
				c.put("goodsStandardName", l.spec == null ? "" : l.spec.getString("title"));
				c.put("isCheck", 1);
				c.put("isActivity", 0);
				c.put("promotionType", "");
				c.put("promotionPrice", "");
				c.put("promotionGifts", new JSONArray());
				carts.add(c);
				points += l.g.getIntValue("point") * l.qty;
				for (Object p : l.store.getJSONArray("promotions")) {
					JSONObject pr = (JSONObject) p;
					JSONObject o = new JSONObject(true);
					o.put("promotionTitle", pr.getString("title"));
					o.put("promotionType", pr.getString("rule"));
					o.put("beginDate", pr.getString("begindate"));
					o.put("endDate", pr.getString("enddate"));
					o.put("promotionGifts", pr.getJSONArray("promotionGifts"));
					promos.add(o);
				}
			}
			cg.put("total_pay_price", credits ? String.valueOf(points) : ShopServer.money(amount - off));
			cg.put("privilegeAmount", ShopServer.money(off));
			cg.put("isActivity", promos.isEmpty() ? 0 : 1);
			cg.put("promotions", promos);
			if (!credits) {
				cg.put("couponsAgent", usableCoupons(u, e.getKey(), amount));
			}
			cg.put("carts", carts);
			JSONObject extra = new JSONObject(true);
			extra.put("balanceCredit", u.getDoubleValue("credit"));
			extra.put("express", express(seller, amount));
			cg.put("extraData", extra);
			cartGoods.add(cg);
		}
		d.put("cartGoods", cartGoods);
		JSONObject total = new JSONObject();
		total.put("pay_price", ShopServer.money(all));
		d.put("total", total);
		return d;
	}

	// ---------------------------------------------------------------- orders

	private JSONObject userAddress(JSONObject u, String addressId) {
		JSONObject ad = s.find("addresses", "addressId", addressId);
		if (addressId.isEmpty() || ad == null || !ad.getString("userId").equals(u.getString("userId"))) {
			throw new Fail(0, "请选择收货地址");
		}
		return ad;
	}

	/** [{"sellerId":..,"<key>":..}] sent by the app, as sellerId -> value; a broken text gives none. */
	private static Map<String, String> perSeller(String json, String key) {
		Map<String, String> map = new LinkedHashMap<>();
		try {
			for (Object o : JSON.parseArray(json)) {
				map.put(((JSONObject) o).getString("sellerId"), ((JSONObject) o).getString(key));
			}
		} catch (RuntimeException e) {
			// no choice sent
		}
		return map;
	}

	/** The chosen delivery of a seller (normal when none was chosen). */
	private JSONObject chosenExpress(JSONObject seller, double amount, String expressId) {
		JSONArray choices = express(seller, amount);
		for (Object o : choices) {
			if (((JSONObject) o).getString("expressId").equals(expressId)) {
				return (JSONObject) o;
			}
		}
		return choices.getJSONObject(0);
	}

	private JSONObject newOrder(JSONObject u, JSONObject seller, JSONObject address, String kind) {
		JSONObject o = new JSONObject(true);
		o.put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", s.arr("orders").size() + 1));
		o.put("userId", u.getString("userId"));
		o.put("sellerId", seller.getString("sellerId"));
		o.put("kind", kind);
		o.put("createdAt", ShopServer.now());
		o.put("addressId", address.getString("addressId"));
		o.put("orderGoods", new JSONArray());
		s.arr("orders").add(o);
		return o;
	}

	private static JSONObject orderGoods(Line l, double unit) {
		JSONObject og = new JSONObject(true);
		og.put("goodsId", l.g.getString("id"));
		og.put("goodsCode", l.g.getString("code"));
		og.put("goodsTitle", l.g.getString("title"));
		og.put("defaultImg", l.g.getJSONArray("images").getString(0));
		og.put("goodsQuantity", String.valueOf(l.qty));
		og.put("goodsUnitPrice", ShopServer.money(unit));
		og.put("payUnitPrice", ShopServer.money(unit));
		og.put("goodsAmount", ShopServer.money(unit * l.qty));
		og.put("goodsStandardName", l.spec == null ? "" : l.spec.getString("title"));
		return og;
	}

	/**
	 * From the checked cart rows (of sellerId if given) or buy-now (goodsId, quantity): one order
	 * per seller, with delivery (distribution), coupons, credit (useCredit) and remark. offline=1:
	 * cash on delivery, the order waits for shipping. payType 1/5: waits for the gateway.
	 */
	private Object orderCreate(Req r) {
		JSONObject u = r.user();
		JSONObject address = userAddress(u, r.get("addressId"));
		boolean buyNow = !r.get("goodsId").isEmpty();
		List<Line> lines = buyNow ? List.of(line(r.get("goodsId"), r.get("sellerId"), r.get("goodsStandardId"), r.num("quantity", 0)))
				: checkedLines(u, r.get("sellerId"));
		if (lines.isEmpty()) {
			return ShopServer.fail("您还没有选中宝贝哦！");
		}
		for (Line l : lines) {
			checkQuantity(l, l.qty);
		}
		Map<String, String> express = perSeller(r.get("distribution"), "expressId"), coupons = perSeller(r.get("coupons"), "couponId"),
				credit = perSeller(r.get("useCredit"), "creditAmount");
		double creditLeft = u.getDoubleValue("credit");
		List<JSONObject> usedCoupons = new ArrayList<>();
		List<JSONObject> made = new ArrayList<>();
		double[] sums = new double[2];
		for (Map.Entry<String, List<Line>> e : bySeller(lines).entrySet()) {
			JSONObject seller = s.find("sellers", "sellerId", e.getKey());
			double amount = amount(e.getValue());
			JSONObject ex = chosenExpress(seller, amount, express.get(e.getKey()));
			double couponAmount = 0;
			if (coupons.containsKey(e.getKey())) {
				JSONObject uc = null;
				for (Object c : usableCoupons(u, e.getKey(), amount)) {
					uc = ((JSONObject) c).getString("couponId").equals(coupons.get(e.getKey())) ? (JSONObject) c : uc;
				}
				if (uc == null) {
					return ShopServer.fail("优惠券不可用");
				}
				couponAmount = uc.getDoubleValue("couponAmount");
				for (JSONObject row : s.rows("userCoupons", "userId", u.getString("userId"))) {
					if (row.getString("couponId").equals(uc.getString("couponId"))) {
						usedCoupons.add(row);
					}
				}
			}
			double creditAmount = 0;
			try {
				creditAmount = Double.parseDouble(credit.getOrDefault(e.getKey(), "0"));
			} catch (NumberFormatException ignored) {
				// no credit used
			}
			if (creditAmount > creditLeft + 0.001) {
				return ShopServer.fail("授信额度不足");
			}
			creditLeft -= creditAmount;
			double pay = Math.max(0, amount - privilege(e.getValue()) + ex.getDoubleValue("price") - couponAmount - creditAmount);
			JSONObject o = new JSONObject(true);
			o.put("sellerId", e.getKey());
			o.put("goodsAmount", ShopServer.money(amount));
			o.put("expressId", ex.getString("expressId"));
			o.put("expressPrice", ex.getString("price"));
			o.put("couponAmount", ShopServer.money(couponAmount));
			o.put("creditAmount", ShopServer.money(creditAmount));
			o.put("payAmount", ShopServer.money(pay));
			made.add(o);
			sums[0] += pay;
			sums[1] += amount;
		}
		// Everything checked: now change the data.
		String transactionId = null;
		int payType = "1".equals(r.get("offline")) ? 2 : r.num("payType", 1);
		for (JSONObject o : made) {
			JSONObject order = newOrder(u, s.find("sellers", "sellerId", o.getString("sellerId")), address, "goods");
			transactionId = transactionId == null ? "T" + order.getString("orderNo") : transactionId;
			order.putAll(o);
			order.put("transactionId", transactionId);
			order.put("payType", payType);
			order.put("status", payType == 2 || o.getDoubleValue("payAmount") <= 0 ? 2 : 1);
			order.put("point", 0);
			order.put("remark", r.get("remark"));
			for (Line l : lines) {
				if (l.store.getString("sellerId").equals(o.getString("sellerId"))) {
					order.getJSONArray("orderGoods").add(orderGoods(l, l.price()));
					l.store.put("sku", l.store.getIntValue("sku") - l.qty);
					l.store.put("sales_volumn", l.store.getIntValue("sales_volumn") + l.qty);
					l.g.put("sales", l.g.getIntValue("sales") + l.qty);
					if (l.cart != null) {
						s.arr("carts").remove(l.cart);
					}
				}
			}
		}
		for (JSONObject uc : usedCoupons) {
			uc.put("status", 1);
		}
		u.put("credit", creditLeft);
		JSONObject d = new JSONObject(true);
		d.put("transactionId", transactionId);
		d.put("payPrice", ShopServer.money(sums[0]));
		d.put("price", ShopServer.money(sums[1]));
		return ShopServer.ok(d, "下单成功");
	}

	private static final String[] STATUS = {"", "待付款", "待发货", "待收货", "已完成", "", "已取消"};

	private JSONObject orderView(JSONObject o) {
		JSONObject v = new JSONObject(true);
		v.putAll(o);
		v.put("statusMsg", STATUS[o.getIntValue("status")]);
		int payType = o.getIntValue("payType");
		v.put("payTypeName", payType == 1 ? "支付宝" : payType == 5 ? "微信支付" : payType == 2 ? "线下支付" : payType == 3 ? "余额支付"
				: payType == 4 ? "积分支付" : "");
		v.put("companyName", s.find("sellers", "sellerId", o.getString("sellerId")).getString("companyName"));
		v.put("goodsCount", o.getJSONArray("orderGoods").size());
		if (!v.containsKey("cancelReason")) {
			v.put("cancelReason", "");
		}
		return v;
	}

	private List<JSONObject> myOrders(JSONObject u) {
		List<JSONObject> list = s.rows("orders", "userId", u.getString("userId"));
		list.sort((a, b) -> (b.getString("createdAt") + b.getString("orderNo")).compareTo(a.getString("createdAt") + a.getString("orderNo")));
		return list;
	}

	private Object orderList(Req r) {
		int status = r.num("status", 0) == 7 ? 4 : r.num("status", 0);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : myOrders(r.user())) {
			if (status == 0 || o.getIntValue("status") == status) {
				rows.add(orderView(o));
			}
		}
		return ordersPage(rows, r);
	}

	private JSONObject myOrder(JSONObject u, String orderNo) {
		JSONObject o = s.find("orders", "orderNo", orderNo);
		if (o == null || !o.getString("userId").equals(u.getString("userId"))) {
			throw new Fail(0, "订单不存在");
		}
		return o;
	}

	private Object orderDetail(Req r) {
		JSONObject u = r.user();
		JSONObject v = orderView(myOrder(u, r.get("orderNo")));
		JSONObject ad = s.find("addresses", "addressId", v.getString("addressId"));
		if (ad != null) {
			v.put("address", users.addressView(ad));
		}
		return ShopServer.ok(v);
	}

	/** opType 6: cancel (unpaid, or paid and not shipped: then a refund row); opType 4: confirm receipt. */
	private Object orderUpdate(Req r) {
		JSONObject u = r.user();
		JSONObject o = myOrder(u, r.get("orderNo"));
		int status = o.getIntValue("status");
		if ("6".equals(r.get("opType"))) {
			if (r.get("remark").isEmpty()) {
				return ShopServer.fail("请选择取消原因");
			}
			if (status != 1 && status != 2) {
				return ShopServer.fail("该订单不能取消");
			}
			o.put("status", 6);
			o.put("cancelReason", r.get("remark"));
			// The stock (and the points of a credits order) go back.
			for (Object og : o.getJSONArray("orderGoods")) {
				JSONObject row = (JSONObject) og;
				if ("credits".equals(o.getString("kind"))) {
					JSONObject c = s.find("creditsGoods", "goodsId", row.getString("goodsId"));
					c.put("sku", c.getIntValue("sku") + row.getIntValue("goodsQuantity"));
					continue;
				}
				for (Object st : s.find("goods", "id", row.getString("goodsId")).getJSONArray("stores")) {
					if (((JSONObject) st).getString("sellerId").equals(o.getString("sellerId"))) {
						((JSONObject) st).put("sku", ((JSONObject) st).getIntValue("sku") + row.getIntValue("goodsQuantity"));
					}
				}
			}
			if (o.getBooleanValue("pointTaken") && o.getIntValue("point") > 0) {
				users.addPoints(u, o.getIntValue("point"), "取消订单退还");
			}
			if (status == 2 && o.getDoubleValue("payAmount") > 0 && o.getIntValue("payType") != 2) {
				JSONObject refund = new JSONObject(true);
				refund.put("refundId", s.nextId("refunds", "refundId"));
				refund.put("userId", u.getString("userId"));
				refund.put("orderNo", o.getString("orderNo"));
				refund.put("refundAmount", o.getString("payAmount"));
				refund.put("reason", r.get("remark"));
				refund.put("createdAt", ShopServer.now());
				// Balance payments go straight back to the balance.
				boolean balance = o.getIntValue("payType") == 3;
				if (balance) {
					u.put("balance", u.getDoubleValue("balance") + o.getDoubleValue("payAmount"));
				}
				refund.put("refundStatusMsg", balance ? "退款成功" : "退款处理中");
				refund.put("refundType", "取消订单退款");
				refund.put("orderGoods", o.getJSONArray("orderGoods").getJSONObject(0));
				s.arr("refunds").add(refund);
			}
			return ShopServer.ok(orderView(o), "取消成功");
		}
		if ("4".equals(r.get("opType"))) {
			if (status != 3) {
				return ShopServer.fail("该订单不能确认收货");
			}
			o.put("status", 4);
			int points = (int) o.getDoubleValue("payAmount");
			if (points > 0) {
				users.addPoints(u, points, "购物赠送");
			}
			return ShopServer.ok(orderView(o), "确认收货成功");
		}
		return ShopServer.fail("不支持的操作");
	}

	private Object refunds(Req r) {
		List<JSONObject> rows = s.rows("refunds", "userId", r.user().getString("userId"));
		ShopServer.newest(rows);
		return ordersPage(rows, r);
	}

	/** A page of orders; no orders at all answer an empty data, which the app shows as its empty view. */
	private static Object ordersPage(List<JSONObject> rows, Req r) {
		return ShopServer.ok(rows.isEmpty() ? "" : ShopServer.page(rows, r, "orders", "totalPage"));
	}

	// ---------------------------------------------------------------- payment

	/** The user's unpaid orders of a payment number (transactionId or orderNo). */
	private List<JSONObject> unpaid(JSONObject u, String paySn) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : s.rows("orders", "userId", u.getString("userId"))) {
			if (o.getIntValue("status") == 1 && (paySn.equals(o.getString("transactionId")) || paySn.equals(o.getString("orderNo")))) {
				list.add(o);
			}
		}
		if (list.isEmpty()) {
			throw new Fail(0, "订单不存在或已支付");
		}
		return list;
	}

	private static double sum(List<JSONObject> orders) {
		double sum = 0;
		for (JSONObject o : orders) {
			sum += o.getDoubleValue("payAmount");
		}
		return sum;
	}

	private Object payList(Req r) {
		JSONObject u = r.user();
		List<JSONObject> orders = unpaid(u, r.get("paySn"));
		JSONObject d = new JSONObject(true);
		d.put("paySn", r.get("paySn"));
		d.put("payAmount", ShopServer.money(sum(orders)));
		JSONArray list = new JSONArray();
		String[][] ways = {{"支付宝", "alipay"}, {"微信支付", "wxpay"}, {"余额支付", "yue"}, {"货到付款", "cod"}, {"积分支付", "pointpay"}};
		for (String[] w : ways) {
			JSONObject o = new JSONObject(true);
			o.put("payment_name", w[0]);
			o.put("payment_code", w[1]);
			list.add(o);
		}
		d.put("list", list);
		return ShopServer.ok(d);
	}

	/** Points that pay one yuan. */
	static final int POINTS_PER_YUAN = 10;

	/** An amount of money in points, rounded up. */
	private static int points(double yuan) {
		return (int) Math.ceil(yuan * POINTS_PER_YUAN - 0.001);
	}

	/** Balance (yue), offline (cod/offlinepay) or points (pointpay); gateways pay nothing here. */
	private Object pay(Req r) {
		JSONObject u = r.user();
		List<JSONObject> orders = unpaid(u, r.get("paySn"));
		double total = sum(orders);
		String way = r.get("payType");
		int needPoints = 0;
		for (JSONObject o : orders) {
			needPoints += o.getBooleanValue("pointTaken") ? 0 : o.getIntValue("point");
		}
		int payType;
		if (u.getIntValue("point") < needPoints + ("pointpay".equals(way) ? points(total) : 0)) {
			return ShopServer.fail("积分不足");
		}
		if ("yue".equals(way)) {
			if (u.getDoubleValue("balance") + 0.001 < total) {
				return ShopServer.fail("余额不足");
			}
			u.put("balance", u.getDoubleValue("balance") - total);
			payType = 3;
		} else if ("cod".equals(way) || "offlinepay".equals(way)) {
			payType = 2;
		} else if ("pointpay".equals(way)) {
			users.addPoints(u, -points(total), "积分支付");
			payType = 4;
		} else if ("alipay".equals(way) || "wxpay".equals(way)) {
			return ShopServer.fail("订单未支付");
		} else {
			return ShopServer.fail("不支持的支付方式");
		}
		for (JSONObject o : orders) {
			o.put("status", 2);
			o.put("payType", payType);
			if (o.getIntValue("point") > 0 && !o.getBooleanValue("pointTaken")) {
				users.addPoints(u, -o.getIntValue("point"), "积分兑换");
				o.put("pointTaken", true);
			}
		}
		JSONObject d = new JSONObject(true);
		d.put("order_sn", r.get("paySn"));
		d.put("payType", way);
		d.put("payAmount", ShopServer.money(total));
		return ShopServer.ok(d, "支付成功");
	}

	// ---------------------------------------------------------------- credits shop

	private JSONObject creditsView(JSONObject c) {
		JSONObject o = ShopServer.pick(c, "goodsId", "agentId", "goodsCode", "title", "point", "marketPrice", "sku");
		o.put("file_name", c.getJSONArray("images").getString(0));
		return o;
	}

	private Object creditsList(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : s.rows("creditsGoods", "goodsId", null)) {
			rows.add(creditsView(c));
		}
		return ShopServer.ok(ShopServer.page(rows, r, "list", "totalPage"));
	}

	private Object creditsDetail(Req r) {
		JSONObject c = r.get("goodsCode").isEmpty() ? s.find("creditsGoods", "goodsId", r.get("goodsId")) : s.find("creditsGoods", "goodsCode", r.get("goodsCode"));
		if (c == null || (!r.get("agentId").isEmpty() && !r.get("agentId").equals(c.getString("agentId")))) {
			return ShopServer.fail("该商品不存在");
		}
		JSONObject goods = creditsView(c);
		JSONArray imgs = new JSONArray();
		for (Object img : c.getJSONArray("images")) {
			JSONObject i = new JSONObject();
			i.put("file_name", img);
			imgs.add(i);
		}
		goods.put("images", imgs);
		goods.put("description", c.getString("description"));
		goods.put("companyName", s.find("sellers", "sellerId", c.getString("agentId")).getString("companyName"));
		JSONObject user = r.optUser();
		JSONObject point = new JSONObject();
		point.put("balancePoint", user == null ? 0 : user.getIntValue("point"));
		JSONObject d = new JSONObject(true);
		d.put("goods", goods);
		d.put("point", point);
		return ShopServer.ok(d);
	}

	/** A credits goods as an order line (price = market price, point per piece), checked against stock and points. */
	private Line creditsLine(JSONObject u, Req r) {
		JSONObject c = s.find("creditsGoods", "goodsId", r.get("goodsId"));
		if (c == null || !c.getString("agentId").equals(r.get("sellerId"))) {
			throw new Fail(0, "该商品不存在");
		}
		Line l = new Line();
		l.qty = r.num("quantity", 0);
		if (l.qty < 1) {
			throw new Fail(0, "请输入兑换数量");
		}
		if (l.qty > c.getIntValue("sku")) {
			throw new Fail(0, "库存不足");
		}
		if (u.getIntValue("point") < c.getIntValue("point") * l.qty) {
			throw new Fail(0, "积分不足，您当前可用积分为" + u.getIntValue("point"));
		}
		l.g = new JSONObject(true);
		l.g.put("id", c.getString("goodsId"));
		l.g.put("code", c.getString("goodsCode"));
		l.g.put("title", c.getString("title"));
		l.g.put("images", c.getJSONArray("images"));
		l.g.put("point", c.getIntValue("point"));
		l.store = new JSONObject(true);
		l.store.put("sellerId", c.getString("agentId"));
		l.store.put("buy_price", c.getString("marketPrice"));
		l.store.put("promotions", new JSONArray());
		l.cart = null;
		l.store.put("credits", c);
		return l;
	}

	private Object creditsBuy(Req r) {
		JSONObject u = r.user();
		return ShopServer.ok(preview(u, List.of(creditsLine(u, r)), true));
	}

	/**
	 * offline=1 (points payment): the points, and the delivery fee in points at pay/'s rate, are
	 * taken now and the order is paid; else it waits and ORDER_PAY takes them.
	 */
	private Object creditsSubmit(Req r) {
		JSONObject u = r.user();
		JSONObject address = userAddress(u, r.get("addressId"));
		Line l = creditsLine(u, r);
		JSONObject c = l.store.getJSONObject("credits");
		JSONObject seller = s.find("sellers", "sellerId", c.getString("agentId"));
		JSONObject ex = chosenExpress(seller, 0, perSeller(r.get("distribution"), "expressId").get(seller.getString("sellerId")));
		double fee = ex.getDoubleValue("price");
		boolean byPoints = "1".equals(r.get("offline")), paid = byPoints || fee <= 0;
		int points = c.getIntValue("point") * l.qty;
		int feePoints = byPoints ? points(fee) : 0;
		if (u.getIntValue("point") < points + feePoints) {
			return ShopServer.fail("积分不足，您当前可用积分为" + u.getIntValue("point"));
		}
		if (paid) {
			users.addPoints(u, -points, "积分兑换");
		}
		if (feePoints > 0) {
			users.addPoints(u, -feePoints, "积分支付");
		}
		c.put("sku", c.getIntValue("sku") - l.qty);
		JSONObject order = newOrder(u, seller, address, "credits");
		order.put("transactionId", "T" + order.getString("orderNo"));
		order.put("goodsAmount", "0.00");
		order.put("expressId", ex.getString("expressId"));
		order.put("expressPrice", ex.getString("price"));
		order.put("couponAmount", "0.00");
		order.put("creditAmount", "0.00");
		order.put("payAmount", ShopServer.money(fee));
		order.put("point", points);
		order.put("pointTaken", paid);
		order.put("payType", byPoints ? 4 : 0);
		order.put("status", paid ? 2 : 1);
		order.put("remark", r.get("remark"));
		order.getJSONArray("orderGoods").add(orderGoods(l, 0));
		JSONObject d = new JSONObject(true);
		d.put("transactionId", order.getString("transactionId"));
		d.put("payPrice", order.getString("payAmount"));
		d.put("point", points);
		return ShopServer.ok(d, "兑换成功");
	}
}
